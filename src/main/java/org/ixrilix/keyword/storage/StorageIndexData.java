/*
 * Turns each extracted document into one line of keyword JSON index, keyed by its date (as
 * yyyyMMdd) and its collect code, and writes it to the FILE_NAME output. Defaults from the work
 * configuration fill in a missing date or collect code. Documents that lack both the value and its
 * default are skipped.
 */
package org.ixrilix.keyword.storage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ixrilix.ara.bulk.job.executer.extract.ExtractData;
import org.ixrilix.ara.bulk.job.executer.extract.ExtractWork;
import org.ixrilix.ara.datamining.textmining.document.Document;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.KeywordJsonIndex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageIndexData extends ExtractData {

	private static final Logger logger = LoggerFactory.getLogger(StorageIndexData.class);

	public static final String FILE_NAME = "storage_keyword_index";

	private Long defaultTime = null;
	private String defaultYmd = null;
	private String defaultCollectCode = null;

	/**
	 * Reads the default time and collect code from the work configuration. If parsing fails, all
	 * three defaults are reset to null, so no default is used.
	 */
	public void init() {
		ExtractWork work = worker.getWork();
		try {
			String timeValue = work.getConfig("default.time");
			if (timeValue != null) {
				this.defaultTime = Long.parseLong(timeValue);
				this.defaultYmd = new SimpleDateFormat("yyyyMMdd").format(new Date(defaultTime));
			}
			this.defaultCollectCode = work.getConfig("default.collect.code");
		} catch (Exception e) {
			this.defaultTime = null;
			this.defaultYmd = null;
			this.defaultCollectCode = null;
			logger.error(ExceptionUtil.getStackTrace(e));
		}
	}


	/**
	 * The first skipped document is logged and later skips are not, whether the missing value is
	 * the date or the collect code.
	 */
	private boolean isDataErrorLog = false;

	@Override
	public void extract(Document document) {
		Long time = document.getRegDataDateTime();
		String ymd;
		if (time == null) {
			time = defaultTime;
			if (time == null) {
				if (!isDataErrorLog) {
					logger.error("date error document id -> " + document.getId() + ", can be multiple document");
					isDataErrorLog = true;
				}
				return;
			}
			// The default time is written back into the document, so the index line carries the
			// same date as its yyyyMMdd key.
			document.setRegDataDateTime(time);
			ymd = this.defaultYmd;
		} else {
			ymd = new SimpleDateFormat("yyyyMMdd").format(new Date(time));
		}
		String collectCode = document.getCollectCode();
		if (collectCode == null) {
			collectCode = this.defaultCollectCode;
			if (collectCode == null) {
				if (!isDataErrorLog) {
					logger.error("date error document id -> " + document.getId() + ", can be multiple document");
					isDataErrorLog = true;
				}
				return;
			}
		}
		// Each document becomes one newline-terminated line, which StorageIndexFile.split later
		// reads line by line.
		String indexValue = KeywordJsonIndex.make(document, new String[]{ymd, collectCode});
		this.put(FILE_NAME, indexValue + "\n");
	}

}
