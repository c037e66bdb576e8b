package org.ixrilix.ara.bulk.console;

import java.util.UUID;

import org.ixrilix.ara.bulk.job.BulkJobManager;

/**
 * Stand-in for the engine's bulk job administration.
 */
public class BulkJobConsole {

    /**
     * registers a job over the storages
     * @return the job id
     */
    public static String addJob(String[] storageIds, String jobType) {
        String jobId = jobType.toLowerCase() + "_" + UUID.randomUUID();
        BulkJobManager.getInstance().register(jobId, storageIds);
        return jobId;
    }
}
