package org.ixrilix.ara.bulk.job;

/**
 * Stand-in for the engine's bulk job end event.
 */
public class BulkJobEnd {

    private final String jobId;
    private final BulkJobExecuter bulkJobExecuter;

    BulkJobEnd(String jobId, BulkJobExecuter bulkJobExecuter) {
        this.jobId = jobId;
        this.bulkJobExecuter = bulkJobExecuter;
    }

    public String getJobId() {
        return jobId;
    }

    public BulkJobExecuter getBulkJobExecuter() {
        return bulkJobExecuter;
    }
}
