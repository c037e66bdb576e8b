/*
 * Finishes the storage keyword index job once the bulk job whose id was set ends. The master node
 * moves the job's output file to the StorageIndexFile path. A background thread then splits,
 * moves, loads and clears it, and reports the result to StorageIndexManager. Other nodes send the
 * file to the keyword engine's server, then delete the job directory. The observer is deregistered
 * after its own job ends.
 */
package org.ixrilix.keyword.storage;

import org.json.JSONObject;
import org.ixrilix.ara.bulk.job.BulkJobEnd;
import org.ixrilix.ara.bulk.job.BulkJobIdEndListener;
import org.ixrilix.ara.bulk.job.BulkJobManager;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.data.file.FileUtil;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.engine.EngineUtil;
import org.ixrilix.engine.console.EngineConsole;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.server.console.IxrilixFtpConsole;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeywordIndexJobEndObserver implements BulkJobIdEndListener {

	private static final long serialVersionUID = 1330319707390035919L;

	private static final Logger logger = LoggerFactory.getLogger(KeywordIndexJobEndObserver.class);

	private String jobId;

	private final String storageId;
	private final String indexPath;

	boolean isJobMaster;

	public KeywordIndexJobEndObserver(String storageId, String indexPath) {
		this.storageId = storageId;
		this.indexPath = indexPath;
	}

	public void setJobMaster(boolean jobMaster) {
		this.isJobMaster = jobMaster;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	@Override
	public void endJob(BulkJobEnd bulkJobEnd) {
		// The listener receives the end of every bulk job, so ends of other jobs are ignored.
		if (!bulkJobEnd.getJobId().equals(this.jobId))
			return;
		BulkJobManager.getInstance().removeEndObserver(this);
		try {
			// The job writes its output under the bulk job path, in a folder named after the job
			// id, using StorageIndexData.FILE_NAME.
			String jobFilePath = Config.getConfig("bulk.job.path") + "/" + this.jobId + "/" + StorageIndexData.FILE_NAME;
			if (isJobMaster) {
				StorageIndexFile storageIndexFile = new StorageIndexFile(this.storageId, this.indexPath);
				// getPath also creates the temp directory and sets up the path that split later
				// reads.
				FileUtil.move(jobFilePath, storageIndexFile.getPath(), false);
				// The index steps run off the listener thread. A failure in any step reports
				// complete with true rather than throwing.
				new Thread(() -> {
					try {
						storageIndexFile.split();
						storageIndexFile.move();
						storageIndexFile.index();
						storageIndexFile.clear();
						StorageIndexManager.getInstance().complete(storageIndexFile, false);
					} catch (Exception e1) {
						logger.error(ExceptionUtil.getStackTrace(e1));
						StorageIndexManager.getInstance().complete(storageIndexFile, true);
					}
				}).start();
			} else {
				String keywordEngineCode = Config.getConfig(KeywordConfig.ENGINE_CODE.key());
				JSONObject param = new JSONObject();
				param.put("storage_id", this.storageId);
				param.put("index_path", this.indexPath);
				param.put("engine_code", keywordEngineCode);
				// The save path is built from the engine's temp dir and mirrors
				// StorageIndexFile.getPath, which suggests the receiver handles that file on the
				// engine side.
				String savePath = EngineConsole.getConfig(keywordEngineCode, "temp.dir.path") + "/keyword/storage/" + this.storageId + "/" + StorageIndexData.FILE_NAME;
				String serverCode = EngineUtil.getServerCode(keywordEngineCode);
				IxrilixFtpConsole.sendFile(serverCode, jobFilePath, savePath, "org.ixrilix.keyword.storage.server.StorageIndexFileReceive", param.toString(), 10240);
				FileUtil.delete(bulkJobEnd.getBulkJobExecuter().getJobPath());
			}
			logger.debug("keyword index file make and send complete (storage id: " + this.storageId + ", job id:" + this.jobId + ")");
		} catch (Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
			// On the master the index manager still runs this storage's index; end that run.
			if (isJobMaster) {
				StorageIndexManager.getInstance().error(this.storageId);
			}
		} finally {
			// The observer is removed again here, after success or failure.
			BulkJobManager.getInstance().removeEndObserver(this);
		}
	}

}
