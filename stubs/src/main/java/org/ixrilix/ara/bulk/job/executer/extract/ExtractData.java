package org.ixrilix.ara.bulk.job.executer.extract;

import org.ixrilix.ara.datamining.textmining.document.Document;

/**
 * Stand-in for the engine's extract job plug-in: it gets each document of the job's storages and
 * writes its output with put.
 */
public abstract class ExtractData {

    protected ExtractWorker worker;

    public void setWorker(ExtractWorker worker) {
        this.worker = worker;
    }

    /**
     * called once the worker is set, before the first document
     */
    public void init() {
    }

    public abstract void extract(Document document);

    /**
     * appends value to the job's output file
     */
    protected void put(String fileName, String value) {
        worker.write(fileName, value);
    }
}
