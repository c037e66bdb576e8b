package org.ixrilix.ara.bulk.job;

import org.ixrilix.common.config.Config;

/**
 * Stand-in for the executer of one bulk job: its output folder is bulk.job.path/(job id).
 */
public class BulkJobExecuter {

    private final String jobPath;

    BulkJobExecuter(String jobId) {
        this.jobPath = Config.getConfig("bulk.job.path") + "/" + jobId;
    }

    public String getJobPath() {
        return jobPath;
    }
}
