/*
 * Worker thread that drains batches from the shared TermFrequencyClassifyCreate and tallies each
 * classification code into a map private to this run, then hands the map to complete. Two loops
 * differ only in trend handling, and isTrend is checked once per batch to choose between them.
 */
package org.ixrilix.keyword.tf;

import java.util.HashMap;
import java.util.Map;

import org.ixrilix.ara.datamining.data.CodeName;
import org.ixrilix.common.time.TrendTime;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermFrequencyClassifyCreator implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(TermFrequencyClassifyCreator.class);
	private final TermFrequencyClassifyCreate create;

	TermFrequencyClassifyCreator(TermFrequencyClassifyCreate create) {
		this.create = create;
	}

	@Override
	public void run() {
		Map<String, TermFrequencyClassify> classifyMap = new HashMap<String, TermFrequencyClassify>();
		try {
			long[] trendTimes = create.trendTimes;
			long gap = create.gap;

			while(true) {

				IndexData[] indexDataArray = create.getIndexDataArray();
				if(indexDataArray == null) {
					break;
				}
				if(create.isTrend) {
					for(IndexData indexData : indexDataArray) {
						// The slot is computed once per record and shared by all of that record's
						// codes.
						int trendIndex = TrendTime.getIndex(indexData.getTime(), trendTimes, gap);
						CodeName[] codeNames = indexData.getClassifies();
						for(CodeName codeName : codeNames) {
							// A null inCodeSet means no filter. Otherwise only listed codes are
							// counted.
							if(create.inCodeSet == null || create.inCodeSet.contains(codeName.getCode())) {
								TermFrequencyClassify termFrequencyClassify = classifyMap.get(codeName.getCode());
								if(termFrequencyClassify == null) {
									// The first record seen for a code fixes its name. Its trend
									// array gets one slot per trend time.
									termFrequencyClassify = new TermFrequencyClassify();
									termFrequencyClassify.setTrendCount(create.trendTimes.length);
									termFrequencyClassify.code = codeName.getCode();
									termFrequencyClassify.name = codeName.getName();
									classifyMap.put(codeName.getCode(), termFrequencyClassify);
								}
								// Each occurrence counts, so a code repeated within one record
								// adds 2.
								termFrequencyClassify.count++;
								// A record whose slot index is -1 adds to the total count but to
								// no trend slot.
								if(trendIndex != -1) {
									termFrequencyClassify.trend[trendIndex]++;
								}
							}
						}
					}
				} else {
					for(IndexData indexData : indexDataArray) {
						CodeName[] codeNames = indexData.getClassifies();
						for(CodeName codeName : codeNames) {
							if(create.inCodeSet == null || create.inCodeSet.contains(codeName.getCode())) {
								TermFrequencyClassify termFrequencyClassify = classifyMap.get(codeName.getCode());
								if(termFrequencyClassify == null) {
									termFrequencyClassify = new TermFrequencyClassify();
									termFrequencyClassify.code = codeName.getCode();
									termFrequencyClassify.name = codeName.getName();
									classifyMap.put(codeName.getCode(), termFrequencyClassify);
								}
								termFrequencyClassify.count++;
							}
						}
					}
				}

			}

		} catch (Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
		}
		// Called even after an exception, so the completion count still reaches threadCount, and
		// counts gathered before the failure are merged.
		create.complete(classifyMap);
	}

}
