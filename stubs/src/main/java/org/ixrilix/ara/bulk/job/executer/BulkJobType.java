package org.ixrilix.ara.bulk.job.executer;

/**
 * Stand-in for the engine's bulk job types: EXTRACT hands a storage's documents to an ExtractData.
 */
public enum BulkJobType {
    EXTRACT
}
