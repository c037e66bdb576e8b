/*
 * Builds the index of every ContentsIndex in a list using several worker threads, each calling
 * setIndex on items it takes one at a time from a shared cursor. index() starts the workers. Each
 * worker calls getIndex until it gets null and then calls complete. The last completion empties
 * the list and runs the callback. setThreadCount and setCallback take effect only if called before
 * index(), because the thread count decides which completion is the last.
 */
package org.ixrilix.keyword.index;

import java.util.List;

import org.ixrilix.common.callback.Callback;
import org.ixrilix.common.time.TimeUtil;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.search.ContentsIndex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 여러 쓰레드로 ContentsIndex 목록의 인덱스를 생성
 */
@SuppressWarnings("java:S101")
public class ContentsIndexMake {

    private static final Logger logger = LoggerFactory.getLogger(ContentsIndexMake.class);

    private final List<ContentsIndex> indexList;
    /**
     * A value below 1 makes index() replace it with the automatic thread count.
     */
    private int threadCount = -1;

    /**
     * 쓰레드 개수 설정
     * @param threadCount 쓰레드 개수
     */
    public void setThreadCount(int threadCount){
        this.threadCount = threadCount;
    }

    /**
     * 생성자
     * @param indexList make target
     */
    public ContentsIndexMake(List<ContentsIndex> indexList){
        this.indexList = indexList;
    }

    private Callback callback = null;

    /**
     * 완료 콜벡 설정
     * @param callback 콜벡
     */
    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * Position of the next item to hand out. It is guarded by indexLock so that no two workers
     * receive the same item.
     */
    private int index = 0;
    private final Object indexLock = new Object();
    private long startTime;
    /**
     * index make start
     */
    public void index(){
        logger.trace("index make start: " + indexList.size());

        startTime = System.currentTimeMillis();
        if(threadCount < 1){
            threadCount = ThreadCount.getAutoThreadCount();
        }

        for(int i=0; i < threadCount; i++){
            ContentsIndexMaker contentsIndexMaker = new ContentsIndexMaker(this);
            contentsIndexMaker.start();
        }
    }

    /**
     * Returns the next unclaimed item and advances the cursor, or null once every item is handed
     * out. For example, with 3 items the first three calls return items 0, 1 and 2, and every
     * later call returns null.
     */
    ContentsIndex getIndex(){

        synchronized(indexLock){
            if(index >= indexList.size()){
                return null;
            }
            else{
                return indexList.get(index++);
            }
        }
    }

    private final Object completeLock = new Object();
    private int completeCount = 0;

    void complete(){
        synchronized(completeLock){
            completeCount++;
            // Equality with threadCount is met only by the final worker's call, so the timing log,
            // the clear and the callback happen once, after all items are processed.
            if(completeCount == threadCount){
                logger.trace("index make time: " + TimeUtil.getTimeValue(System.currentTimeMillis() - startTime) );

                // Once the list is empty, getIndex returns null on any later call.
                indexList.clear();

                if(callback != null){
                    callback.callback();
                }
            }
        }
    }
}
