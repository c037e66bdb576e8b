package org.ixrilix.ara.bulk.util;

import org.ixrilix.ara.bulk.job.BulkJobManager;
import org.ixrilix.common.data.database.jdbc.JDBCUtil;

/**
 * Stand-in for the engine's bulk job helpers.
 */
public class BulkJobUtil {

    /**
     * waits, up to 10 seconds, until the job has its storages and config rows
     */
    public static void waitJobReg(String jobId, int storageCount, int configCount) {
        for (int i = 0; i < 100; i++) {
            String[] storageIds = BulkJobManager.getInstance().getStorageIds(jobId);
            if (storageIds != null && storageIds.length == storageCount
                    && JDBCUtil.getList("SELECT CD_CONFIG FROM TB_ARA_BULK_JOB_CONFIG WHERE ID_BULK_JOB = ?", jobId).size() == configCount) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new IllegalStateException("bulk job not registered: " + jobId);
    }
}
