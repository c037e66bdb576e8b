/*
 * Rebuilds the keyword index from the index files already on disk, through one shared instance.
 * index() first waits while a ReIndexWait reports busy. It then lists the files under the
 * configured index path and extension and starts worker threads that take files one by one through
 * getFile. Each worker calls complete when it finishes; the last one clears the running flag and
 * asks the service engine to build. A ReIndexDetail must be set first, because index() refuses to
 * start without one.
 */
package org.ixrilix.keyword.index;

import com.seomse.commons.utils.ExceptionUtil;
import com.seomse.commons.utils.FileUtil;
import com.seomse.commons.utils.time.TimeUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.ixrilix.common.config.Config;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 설명 :
 *      이전에 저장된 인덱스를 기준 재인덱스 처리
 * </pre>
 * <pre>
 *   org.ixrilix.keyword.index
 *      ReIndex.java
 * </pre>
 */
public class ReIndex {

    private final static Logger logger = LoggerFactory.getLogger(ReIndex.class);

    /**
     * Holder class, so the instance is created by class initialization on the first getInstance
     * call.
     */
    private static class Singleton {
        private static final ReIndex instance = new ReIndex();
    }

    public static ReIndex getInstance(){
        return Singleton.instance;
    }

    private ReIndex(){
    }

    /**
     * A value below 1 means each run picks its worker count from ThreadCount.getAutoThreadCount;
     * this field itself is left unchanged.
     */
    private int threadCount = -1;

    public void setThreadCount(int threadCount){
        this.threadCount = threadCount;
    }

    private long startTime;

    private int indexerCount;

    private ReIndexWait reIndexWait;


    ReIndexDetail reIndexDetail = null;

    /**
     * ReIndex 및 실행 시에는 재인덱스를 수행할 구현체를 설정하여야 한다.
     * @see ReIndexDetail
     * @param reIndexDetail 재인덱스 구현체
     */
    public void setReIndexDetail(ReIndexDetail reIndexDetail){
        this.reIndexDetail = reIndexDetail;
    }

    /**
     * 조건에 부합될 때까지 재인덱스를 기다린다.
     * @param reIndexWait 재인덱스 대기
     */
    public void setReIndexWait(ReIndexWait reIndexWait){
        this.reIndexWait = reIndexWait;
    }



    private final Object lock = new Object();

    private boolean isRun = false;

    public boolean index(){

        if(reIndexDetail == null) {
            logger.info("reindex detail not set");
            return false;
        }

        if(isRun) {
            logger.info("already reindex");
            return false;
        }
        // isRun is checked again under the lock, so two concurrent calls cannot both start a run.
        synchronized (lock){
            if(isRun) {
                logger.info("already reindex");
                return false;
            }

            isRun = true;


            // The lock is held while polling every 5 seconds, so index() blocks its caller until
            // isWait returns false. An exception while waiting, such as an interrupt during sleep,
            // clears isRun and returns false.
            if(reIndexWait != null){
                try{
                    while(reIndexWait.isWait()){
                        logger.debug("collect service running sleep.");
                        Thread.sleep(5000);
                    }
                }catch (Exception e){
                    isRun = false;
                    logger.error(ExceptionUtil.getStackTrace(e));
                    return false;
                }

            }


            try{
                logger.info("reindex start");
                startTime = System.currentTimeMillis();

                // The counters and the file list are reset here because the same instance is
                // reused across runs.
                completeCount = 0;
                files = null;
                fileIndex = 0;

                // indexerCount is the number complete counts against, so it is fixed before any
                // worker starts.
                indexerCount = threadCount;

                if(indexerCount < 1){
                    indexerCount = ThreadCount.getAutoThreadCount();
                }


                String indexPath = Config.getConfig(KeywordConfig.INDEX_PATH.key(), (String) KeywordConfig.INDEX_PATH.defaultValue());
                String extension = Config.getConfig(KeywordConfig.INDEX_EXTENSION.key(), (String) KeywordConfig.INDEX_EXTENSION.defaultValue());


                List<File> fileList =  FileUtil.getFileList(indexPath, extension);

                // files is filled before any ReIndexer thread starts, so getFile always sees this
                // run's array.
                files = fileList.toArray(new File[0]);
                fileList.clear();

                //경로 역순 정렬
                Arrays.sort(files, (o1, o2) -> o2.getAbsolutePath().compareTo(o1.getAbsolutePath()));


                // The threads are not kept, and the end of the run is detected only through
                // complete calls; index() returns true once they are started, not when reindexing
                // ends.
                for (int i = 0 ; i < indexerCount; i++){
                    ReIndexer reIndexer = new ReIndexer(this);
                    Thread t = new Thread(reIndexer);
                    t.start();
                }
            }catch (Exception e){
                isRun = false;
                logger.error(ExceptionUtil.getStackTrace(e));
                return false;
            }

        }
        return true;
    }

    private final Object fileLock = new Object();

    File[] files;
    int fileIndex = 0;


    File getFile(){

        synchronized (fileLock){
            // Hands each file out once across all workers, then returns null when every file is
            // taken.
            if(fileIndex >= files.length){
                return null;
            }else {
                return files[fileIndex++];
            }
        }
    }




    private final Object completeLock = new Object();

    private int completeCount = 0;

    void complete(){

        synchronized (completeLock){
            logger.debug("re index complete thread: " + (++completeCount) + ", total thread count: " + indexerCount);
            // Example: with 4 workers, only the fourth complete call passes this check. It clears
            // isRun so a later index() can start, then requests a build with no callback.
            if(completeCount == indexerCount){
                logger.info("reindex complete: " + TimeUtil.getTimeValue(System.currentTimeMillis() - startTime));
                isRun = false;

                ServiceKeywordAnalysis serviceKeywordAnalysis = ServiceKeywordAnalysis.getInstance();
                serviceKeywordAnalysis.getKeywordAnalysis().setIndex(null, null);

                System.gc();
            }


        }

    }

    /**
     * 재 인데싱 실행여부
     * @return 재인덱싱 실행 여부
     */
    public boolean isRun(){
        return isRun;
    }





}
