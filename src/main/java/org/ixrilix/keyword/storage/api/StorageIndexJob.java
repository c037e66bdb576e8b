/*
 * Runs on the master for a run started on another engine, repeating the master branch of runIndex
 * with the forwarded job_id, storage_id, index_path and config_count, but marking the observer as
 * not job master.
 */
package org.ixrilix.keyword.storage.api;

import org.json.JSONObject;
import org.ixrilix.ara.bulk.job.BulkJobManager;
import org.ixrilix.ara.bulk.util.BulkJobUtil;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.storage.KeywordIndexJobEndObserver;
import org.ixrilix.open.api.ApiMessage;

public class StorageIndexJob extends ApiMessage {

    public StorageIndexJob() {
    }

    @Override
    public void execute(String message) {
        try {

            JSONObject param = new JSONObject(message);
            String jobId = param.getString("job_id");

            BulkJobManager bulkJobManager = BulkJobManager.getInstance();
            KeywordIndexJobEndObserver keywordIndexJobEndObserver = new KeywordIndexJobEndObserver(param.getString("storage_id"), param.getString("index_path"));
            keywordIndexJobEndObserver.setJobId(jobId);
            keywordIndexJobEndObserver.setJobMaster(false);
            // runIndex forwards one storage id per job, hence the count of 1.
            BulkJobUtil.waitJobReg(jobId, 1, param.getInt("config_count"));
            bulkJobManager.addEndObserver(keywordIndexJobEndObserver);
            bulkJobManager.addJob(jobId);

            // The sender checks only that the reply starts with SUCCESS; the FAIL reply makes it
            // log and drop its run.
            sendMessage("SUCCESS");
        } catch (Exception e) {
            sendMessage("FAIL" + ExceptionUtil.getStackTrace(e));
        }
    }
}
