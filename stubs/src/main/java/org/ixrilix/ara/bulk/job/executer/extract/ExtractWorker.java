package org.ixrilix.ara.bulk.job.executer.extract;

import org.ixrilix.common.data.file.FileUtil;

/**
 * Stand-in for the worker of an extract job: it holds the job and appends output under the job
 * folder.
 */
public class ExtractWorker {

    private final ExtractWork work;
    private final String jobPath;

    public ExtractWorker(ExtractWork work, String jobPath) {
        this.work = work;
        this.jobPath = jobPath;
    }

    public ExtractWork getWork() {
        return work;
    }

    void write(String fileName, String value) {
        FileUtil.fileOutput(value, "UTF-8", jobPath + "/" + fileName, true);
    }
}
