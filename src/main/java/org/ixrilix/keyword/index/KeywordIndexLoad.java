/*
 * Loads content files into the keyword engine with a pool of loader threads that are all of one
 * type, JSON or document. getContentsFile hands each file in the array to exactly one caller.
 * addContentsCount keeps a running total and triggers an intermediate build whenever the count
 * since the last build reaches indexCount. complete, once it has been called threadCount times,
 * requests a final build whose callback passes this load to the user callback. All shared counters
 * are guarded by fileLock or indexLock.
 */
package org.ixrilix.keyword.index;

import java.io.File;

import org.ixrilix.common.callback.Callback;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.time.TimeUtil;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.KeywordAnalysis;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 설명 :
 *  키워드 검색 엔진에 인덱스 데이터 파일들을 바로 반영하는 경우
 *  애플리케이션에서 별도의 인덱스 파일을 만들지를 안가도 됨
 *
 * </pre>
 * <pre>
 *   org.ixrilix.keyword.index
 *      KeywordIndexLoad.java
 * </pre>
 */
public class KeywordIndexLoad {

    private final static Logger logger = LoggerFactory.getLogger(KeywordIndexLoad.class);

    private final File[] contentsFileArray;
    /**
     * Next position to hand out. It is read and advanced only under fileLock and it only grows, so
     * each file is given out once.
     */
    private int fileIndex=0;
    private final Object fileLock = new Object();

    private ObjectCallback callback;

    public void setCallback(ObjectCallback callback){
        this.callback = callback;
    }

    /**
     * Number of contents between intermediate builds; addContentsCount compares its running tally
     * against this value.
     */
    private int indexCount = 1000000;
    public void setIndexCount(int indexCount){
        this.indexCount = indexCount;
    }

    /**
     * A value below 1 means index() picks the count from ThreadCount.getAutoThreadCount.
     */
    private int threadCount = -1;

    public void setThreadCount(int threadCount){
        this.threadCount = threadCount;
    }


    public enum LoadType {
        DOCUMENT, JSON
    }

    private final LoadType loadType;

    KeywordAnalysis keywordAnalysis;

    /**
     *
     * @param keywordAnalysis 키워드검색 엔진
     * @param contentsFileArray JSON파일 리스트
     */
    public KeywordIndexLoad(KeywordAnalysis keywordAnalysis, File[] contentsFileArray, LoadType loadType){
        this.keywordAnalysis = keywordAnalysis;
        this.contentsFileArray = contentsFileArray;
        this.loadType = loadType;
    }

    private final Object startLock = new Object();
    private boolean isStart = false;

    private long startTime;
    private KeywordIndexLoader[] indexLoaders;

    /**
     * Index 를 추가하기 시작한다.
     */
    public void index(){
        // Checked once without the lock for a quick return and again inside it, so only one caller
        // sets isStart and starts the threads.
        if(isStart){
            logger.error("already start");
            return;
        }

        synchronized (startLock){

            if(isStart){
                logger.error("already start");
                return;
            }
            isStart = true;
        }

        startTime = System.currentTimeMillis();

        // The chosen value is written back into the field because complete compares finished
        // threads against it and both setIndex calls pass it on.
        if(threadCount < 1){
            threadCount = ThreadCount.getAutoThreadCount();
        }


        // Every loader is created before any of them starts, so indexLoaders is fully populated
        // when a loader thread first runs.
        indexLoaders = new KeywordIndexLoader[threadCount];
        switch (loadType){
            case JSON:{
                for (int i = 0; i < threadCount; i++) {
                    indexLoaders[i] = new JsonIndexLoader(this);
                }
                break;
            }
            case DOCUMENT:{
                for (int i = 0; i < threadCount; i++) {
                    indexLoaders[i] = new DocumentIndexLoader(this);
                }
                break;
            }
        }

        for (KeywordIndexLoader indexLoader : indexLoaders){
            indexLoader.start();
        }


    }

    /**
     * 컨텐츠 파일 리턴
     * @return 컨텐츠 파일 (더 이상 없으면 null)
     */
    public File getContentsFile(){

        synchronized (fileLock){
            // Returns null once every file has been handed out; fileIndex is never reset, so a
            // second pass over the files needs a new load.
            if(fileIndex >= contentsFileArray.length){
                return null;
            }

            return contentsFileArray[fileIndex++];
        }

    }

    /**
     * contentsCount is the total since the start; accrueContentsCount is the tally since the last
     * intermediate build. Both change only under indexLock.
     */
    private int contentsCount = 0;
    private int accrueContentsCount = 0;

    /**
     * 읽은 전체 컨텐츠 개수 반영처리
     * @param contentsCount 컨텐츠 개수
     */
    void addContentsCount(int contentsCount) {

        boolean isIndex = false;

        synchronized (indexLock){
            this.contentsCount += contentsCount;
            accrueContentsCount += contentsCount;
            // Example: with indexCount 1000000, reports of 400000 and then 700000 bring the tally
            // to 1100000, so a build is triggered and the tally restarts at 0 rather than at the
            // 100000 excess.
            if(indexCount <= accrueContentsCount){
                isIndex = true;
                accrueContentsCount = 0;

                logger.debug("indexing contents count: " + this.contentsCount + " time: " + TimeUtil.getTimeValue(System.currentTimeMillis() - startTime));
            }
        }



        // The build is requested outside indexLock so other threads can keep reporting counts
        // meanwhile. Every loader is flagged to wait before setIndex is called, and the callback
        // clears every flag.
        if(isIndex){
            for (KeywordIndexLoader indexLoader : indexLoaders){
                indexLoader.isWait = true;
            }
            Callback indexCallback = () -> {
                for (KeywordIndexLoader indexLoader : indexLoaders){
                    indexLoader.isWait = false;
                }
            };
            keywordAnalysis.setIndex(indexCallback, threadCount);
        }


    }


    private final Object indexLock = new Object();
    private int completeCount = 0;

    /**
     * 컨텐츠 로딩 완료 처리
     */
    void complete() {

        synchronized (indexLock){
            completeCount++;
            logger.debug("index thread end: " + completeCount);

            // Only the call that brings completeCount exactly to threadCount goes on; all earlier
            // calls return inside the lock, so the final build is requested once.
            if(completeCount != threadCount) {
                return;
            }

        }

        logger.debug("index load complete: " + contentsCount + " index make start");
        Callback indexCallback = new Callback() {
            @Override
            public void callback() {
                logger.debug("index complete: " + contentsCount);
                // With no callback set, the final build still runs and only logs the count.
                if(callback != null){
                    // The load itself, not this anonymous Callback, so the caller can read its count.
                    callback.callback(KeywordIndexLoad.this);
                }
            }
        };
        keywordAnalysis.setIndex(indexCallback, threadCount);


    }

    /**
     * 로딩된 전체 컨텐츠의 개수
     * @return 컨텐츠의 개수
     */
    public int getContentsCount() {

        return contentsCount;
    }
}
