package org.ixrilix.ara.bulk.job;

import java.io.Serializable;

/**
 * Stand-in for the engine's bulk job end listener; it is told of every job end.
 */
public interface BulkJobIdEndListener extends Serializable {
    void endJob(BulkJobEnd bulkJobEnd);
}
