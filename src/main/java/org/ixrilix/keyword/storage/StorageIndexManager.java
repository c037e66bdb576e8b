/*
 * Keeps one process-wide registry of storage indexing runs and drives each run from start to
 * finish. runIndex first removes any earlier index for the storage and registers the run in
 * runMap. It then creates the index directory and a bulk EXTRACT job with its config rows, and
 * either starts the job here when this engine is the master or forwards it to the master's
 * StorageIndexJob API. complete and error take the run out of runMap, and complete also stores a
 * StorageIndex row when the run succeeded; delete reads that row to queue REMOVE entries and drop
 * the files. runMap and deleteSet are only touched while holding lock.
 */
package org.ixrilix.keyword.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.ara.bulk.console.BulkJobConsole;
import org.ixrilix.ara.bulk.job.BulkJobManager;
import org.ixrilix.ara.bulk.job.executer.BulkJobType;
import org.ixrilix.ara.bulk.job.vo.BulkJobConfigVo;
import org.ixrilix.ara.bulk.util.BulkJobUtil;
import org.ixrilix.ara.datamining.textmining.api.document.DocumentStandardKey;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.data.database.Database;
import org.ixrilix.common.data.database.jdbc.JDBCUtil;
import org.ixrilix.common.data.database.jdbc.JDBCVoUtil;
import org.ixrilix.common.data.database.jdbc.JdbcObjects;
import org.ixrilix.common.data.file.FileUtil;
import org.ixrilix.common.network.socket.HostAddrPort;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.engine.IxrilixEngine;
import org.ixrilix.engine.console.EngineConsole;
import org.ixrilix.engine.node.MasterNode;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.search.ContentsGroup;
import org.ixrilix.keyword.search.ContentsIndexData;
import org.ixrilix.open.api.client.ApiRequests;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageIndexManager {
	private static final Logger logger = LoggerFactory.getLogger(StorageIndexManager.class);

	// Singleton
	private static class Singleton {
		private static final StorageIndexManager instance = new StorageIndexManager();
	}

	public static StorageIndexManager getInstance() {
		return Singleton.instance;
	}

	private StorageIndexManager() {
	}

	/**
	 * Storage ids with a run in progress, mapped to the record that complete fills in and stores.
	 */
	private final Map<String, StorageIndex> runMap = new HashMap<>();
	/**
	 * Guards both runMap and deleteSet, so the check-then-add steps in runIndex and delete cannot
	 * interleave across threads.
	 */
	private final Object lock = new Object();

	public boolean runIndex(String jsonValue) {
		JSONObject param = new JSONObject(jsonValue);
		String storageId = param.getString("storage_id");

		// Clears any stored index for this storage before a new one is built; delete returns at
		// once if a run or another delete for the id is already active.
		delete(storageId);
		StorageIndex storageIndex;
		synchronized (lock) {
			// Refuses the run while another thread is still deleting this storage, and refuses a
			// second concurrent run for the same id; MakeIndex reports both as already.
			if (deleteSet.contains(storageId)) {
				return false;
			}

			if (runMap.containsKey(storageId)) {
				return false;
			}

			storageIndex = new StorageIndex();
			storageIndex.storageId = storageId;
			storageIndex.startTime = Database.getDateTime();

			runMap.put(storageId, storageIndex);
		}

		StringBuilder pathBuilder = new StringBuilder();
		String indexRoot = Config.getConfig(KeywordConfig.INDEX_PATH.key());
		pathBuilder.append(indexRoot);
		// A separator is added only when the configured root lacks one, so "/data/index" and
		// "/data/index/" both give "/data/index/storage/<id>", or "/data/index/<ymd>/storage/<id>"
		// when ymd is sent.
		char lastChar = pathBuilder.charAt(pathBuilder.length() - 1);
		if (lastChar != '/' && lastChar != '\\') {
			pathBuilder.append('/');
		}

		if(param.has("ymd")){
			pathBuilder.append(param.getString("ymd")).append("/");
		}

		pathBuilder.append("storage/");
		pathBuilder.append(storageId);

		String indexPath = pathBuilder.toString();
		File file = new File(indexPath);
		// Storage id and ymd come from the request, so the resolved path must stay under the root;
		// on rejection the run is unregistered before throwing so later requests for this id are
		// not refused.
		if (!isInsideDirectory(indexRoot, file)) {
			synchronized (lock) {
				runMap.remove(storageId);
			}
			throw new IllegalArgumentException("invalid index path: " + indexPath);
		}
		file.mkdirs();

		String[] storageIds = new String[1];
		storageIds[0] = storageId;
		String jobId = BulkJobConsole.addJob(storageIds, BulkJobType.EXTRACT.toString());
		storageIndex.jobId = jobId;

		BulkJobConfigVo bulkJobConfigVo = new BulkJobConfigVo();
		bulkJobConfigVo.setID_BULK_JOB(jobId);

		bulkJobConfigVo.setCD_CONFIG("implements.class.name");
		bulkJobConfigVo.setVAL_CONFIG("org.ixrilix.keyword.storage.StorageIndexData");
		JDBCVoUtil.insert(bulkJobConfigVo);

		bulkJobConfigVo.setCD_CONFIG("extract.write.length");
		bulkJobConfigVo.setVAL_CONFIG("1000000");
		JDBCVoUtil.insert(bulkJobConfigVo);

		bulkJobConfigVo.setCD_CONFIG("textmining.flag");
		bulkJobConfigVo.setVAL_CONFIG("Y");
		JDBCVoUtil.insert(bulkJobConfigVo);

		// The queue flag is N only when is_q is present and false; a missing is_q gives Y.
		if (param.has("is_q") && param.getBoolean("is_q") == false) {
			bulkJobConfigVo.setCD_CONFIG("job.queue.flag");
			bulkJobConfigVo.setVAL_CONFIG("N");
			JDBCVoUtil.insert(bulkJobConfigVo);
		} else {
			bulkJobConfigVo.setCD_CONFIG("job.queue.flag");
			bulkJobConfigVo.setVAL_CONFIG("Y");
			JDBCVoUtil.insert(bulkJobConfigVo);
		}

		// Counts the four rows inserted above, and each optional row adds one; the total goes to
		// waitJobReg, here or on the master through StorageIndexJob.
		int configCount = 4;

		if (param.has("default_time")) {
			bulkJobConfigVo.setCD_CONFIG("default.time");
			bulkJobConfigVo.setVAL_CONFIG(Long.toString(param.getLong("default_time")));
			JDBCVoUtil.insert(bulkJobConfigVo);
			configCount++;
		}
		
		if (param.has("default_collect_code")) {
			bulkJobConfigVo.setCD_CONFIG("default.collect.code");
			bulkJobConfigVo.setVAL_CONFIG(param.getString("default_collect_code"));
			JDBCVoUtil.insert(bulkJobConfigVo);
			configCount++;
		}

		String masterCode = MasterNode.getMasterEngineCode();
		IxrilixEngine ixrilixEngine = IxrilixEngine.getInstance();
		// The master registers the end observer and starts the job itself; any other engine sends
		// the job details to the master and only keeps its runMap entry.
		if (ixrilixEngine.getCode().equals(masterCode)) {

			BulkJobManager bulkJobManager = BulkJobManager.getInstance();
			KeywordIndexJobEndObserver keywordIndexJobEndObserver = new KeywordIndexJobEndObserver(storageId, indexPath);
			keywordIndexJobEndObserver.setJobId(jobId);
			keywordIndexJobEndObserver.isJobMaster = ixrilixEngine.getCode().equals(masterCode);
			BulkJobUtil.waitJobReg(jobId, storageIds.length, configCount);
			bulkJobManager.addEndObserver(keywordIndexJobEndObserver);
			bulkJobManager.addJob(jobId);
		} else {
			JSONObject paramObject = new JSONObject();
			paramObject.put("job_id", jobId);
			paramObject.put("storage_id", storageId);
			paramObject.put("index_path", indexPath);
			paramObject.put("config_count", configCount);

			HostAddrPort hostAddrPort = EngineConsole.getHostAddrPort(masterCode);
			String message = ApiRequests.sendToReceiveMessage(hostAddrPort.getHostAddress(), hostAddrPort.getPort(),
					"org.ixrilix.keyword.storage.api", "StorageIndexJob", paramObject.toString());

			// Only a reply beginning with SUCCESS counts; anything else is logged and the run
			// leaves runMap so a later request can start it again.
			if (!message.startsWith("SUCCESS")) {
				logger.error(message);
				synchronized (lock) {
					runMap.remove(storageId);
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * Compares canonical paths, which resolve ".." and links, so "/data/index/storage/../../etc"
	 * becomes "/data/etc" and fails; the separator-ended prefix stops "/data/index2" passing for
	 * root "/data/index", and an unresolvable path counts as outside.
	 */
	private static boolean isInsideDirectory(String basePath, File file) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The entry always leaves runMap; only a successful run gets its end time, server code and
	 * index path stored as the StorageIndex row that delete later reads.
	 */
	public void complete(StorageIndexFile storageIndexFile, boolean isError) {
		StorageIndex storageIndex;
		synchronized (lock) {
			storageIndex = runMap.remove(storageIndexFile.getStorageId());
		}

		if (isError) {
			return;
		}

		storageIndex.isComplete = true;
		storageIndex.endTime = Database.getDateTime();
		storageIndex.serverCode = IxrilixEngine.getInstance().getServerCode();
		storageIndex.path = storageIndexFile.getIndexPath();

		JdbcObjects.insert(storageIndex);
	}

	/**
	 * Drops the runMap entry without storing anything, for a run whose start failed.
	 */
	public void error(String storageId) {
		synchronized (lock) {
			runMap.remove(storageId);
		}
	}

	/**
	 * Storage ids whose delete is in progress; cleared in delete's finally block.
	 */
	private final Set<String> deleteSet = new HashSet<>();

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * With no stored StorageIndex row for the id nothing is removed and its delete mark is cleared
	 * at once.
	 */
	public void delete(String storageId) {
		synchronized (lock) {
			if (runMap.containsKey(storageId)) {
				return;
			}

			if (deleteSet.contains(storageId)) {
				return;
			}

			deleteSet.add(storageId);
		}

		StorageIndex storageIndex = (StorageIndex) JdbcObjects.getObj(StorageIndex.class, "ID_STORAGE='" + escapeSql(storageId) + "'");
		if (storageIndex == null) {
			synchronized (lock) {
				deleteSet.remove(storageId);
			}
			return;
		}

		try {
			ServiceKeywordAnalysis serviceKeywordAnalysis = ServiceKeywordAnalysis.getInstance();
			KeywordAnalysis keywordAnalysis = serviceKeywordAnalysis.getKeywordAnalysis();

			ContentsGroup contentsGroup;
			ContentsIndexData contentsIndexData;

			String ext = Config.getConfig(KeywordConfig.INDEX_EXTENSION.key(), (String) KeywordConfig.INDEX_EXTENSION.defaultValue());
			List<File> fileList = FileUtil.getFileList(storageIndex.path, ext);
			// A file that fails to read or parse is logged and skipped, so the remaining files are
			// still scanned and the directory and rows still deleted.
			for (File file : fileList) {
				try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
					String line;
					JSONObject jsonObject;
					while ((line = br.readLine()) != null) {
						jsonObject = new JSONObject(line);

						// Index keys may be stored as a JSON array or as a string holding one;
						// both become the String array that looks up the contents group, and lines
						// with no group are skipped.
						Object keyObj = jsonObject.get(IndexData.Keys.INDEX_KEYS.key());
						JSONArray keyArray;
						if (keyObj.getClass() == JSONArray.class) {
							keyArray = (JSONArray) keyObj;
						} else {
							keyArray = new JSONArray((String) keyObj);
						}

						String[] keys = new String[keyArray.length()];
						for (int i = 0; i < keys.length; i++) {
							keys[i] = keyArray.getString(i);
						}

						contentsGroup = keywordAnalysis.getGroup(keys);
						if (contentsGroup == null) {
							continue;
						}

						contentsIndexData = new ContentsIndexData();
						contentsIndexData.setType(ContentsIndexData.Type.REMOVE);
						contentsIndexData.setData(jsonObject.getString(DocumentStandardKey.ID.key()));

						contentsGroup.addIndex(contentsIndexData);
					}
				} catch (Exception e) {
					logger.error(ExceptionUtil.getStackTrace(e));
				}
			}

			// These steps run after every file was scanned; an exception here is logged and the id
			// is still unmarked in finally.
			FileUtil.delete(storageIndex.path);
			JDBCUtil.execute("DELETE FROM TB_ARA_STORAGE_KEYWORD_ANAL WHERE ID_STORAGE='" + escapeSql(storageId) + "'");
			keywordAnalysis.setIndex(null, null);
		} catch (Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
		} finally {
			synchronized (lock) {
				deleteSet.remove(storageId);
			}
		}
	}
}
