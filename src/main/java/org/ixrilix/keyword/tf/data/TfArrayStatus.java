/*
 * Counts, with several threads, how often each value stored under one data key occurs across
 * batches of index data. startStatus starts workers that take batches one at a time through
 * getIndexDataArray under searchLock and count into their own maps. Each worker then hands its map
 * to complete, which folds it into dataMap under completeLock. Once as many workers have finished
 * as threadCount, the end callback runs on that last worker's thread. Thread count, classification
 * and callback must be set before startStatus, and dataMap should be read only after the callback.
 */
package org.ixrilix.keyword.tf.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 색인단어 통계정보 관리
 *
 */
public class TfArrayStatus {

    private static final Logger log = LoggerFactory.getLogger(TfArrayStatus.class);

    private final List<IndexData[]> searchList;

    /**
     * A value below 1 means startStatus picks the count automatically.
     */
    private int threadCount = -1;

    private final int searchSize;
    final String dataKey;

    TfArrayStatusWorker[] workers = null;

    public TfArrayStatus(List<IndexData[]> searchList, String dataKey){
        this.searchList = searchList;
        this.searchSize = searchList.size();
        this.dataKey = dataKey;
    }

    private final Object searchLock = new Object();
    private int searchIndex = 0;

    /**
     * 쓰레드 개수 설정
     * @param threadCount 쓰레드 개수
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Hands out batches in list order, each exactly once across all threads, and returns null once
     * all are taken, which ends a worker's loop.
     */
    IndexData[] getIndexDataArray(){

        synchronized (searchLock){
            if(searchIndex >= searchSize){
                return null;
            }
            return searchList.get(searchIndex++);
        }
    }

    boolean isClassify = false;
    String[] classifyCodes = null;

    /**
     *  분류 설정
     * @param classifyCodes 분류설정
     */
    public void setClassify(String[] classifyCodes){
        isClassify = true;
        this.classifyCodes = classifyCodes;
    }

    public String[] getClassifyCodes() {
        return classifyCodes;
    }

    private final Object completeLock = new Object();

    private int completeCount = 0;

    private final Map<String, TfArrayData> dataMap = new HashMap<>();

    /**
     * A failure while merging is logged, and the worker is still counted as finished, so the
     * callback still fires.
     */
    void complete(TfArrayStatusWorker worker){
        synchronized (completeLock){

            try {
                TfArrayData.sum(dataMap, worker.dataMap);
            }catch (Exception e){
                log.error(ExceptionUtil.getStackTrace(e));
            }

            completeCount++;

            // threadCount is the value fixed by startStatus, e.g. 3 batches and 8 requested
            // threads give 3 workers and 3 calls.
            if(completeCount == threadCount && endCallback != null){
                endCallback.callback(this);
            }
        }
    }

    public void startStatus(){

        if(threadCount < 1){
            threadCount = ThreadCount.getAutoThreadCount();
        }

        // Never starts more workers than there are batches, but at least one, so an empty search
        // list still ends with the end callback.
        if(threadCount > searchSize){
            threadCount = Math.max(searchSize, 1);
        }

        workers = new TfArrayStatusWorker[threadCount];

        //쓰레드 생성
        for(int i=0; i<threadCount; i++){
            workers[i] = new TfArrayStatusWorker(this);
            new Thread(workers[i]).start();
        }
    }

    public boolean isClassify() {
        return isClassify;
    }

    private ObjectCallback endCallback = null;
    public void setEndCallback(ObjectCallback endCallback) {
        this.endCallback = endCallback;
    }

    public Map<String, TfArrayData> getDataMap() {
        return dataMap;
    }

    /**
     * Also empties each worker's map. Entries that were moved into dataMap are the same objects as
     * the worker's, so emptying the worker maps does not remove them.
     */
    public void clear() {
        dataMap.clear();



        if(workers != null){
            for(TfArrayStatusWorker worker : workers){
                worker.clear();
            }
        }

    }

}
