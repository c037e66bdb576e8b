/*
 * Gathers word totals for TF-IDF from batches of index data with several threads, keeping one word
 * map per word selector. createStart starts TfidfWordCreator workers that take batches in turn
 * through getIndexDataArray and count into their own maps. Each worker then calls complete, which
 * merges its maps and per-interval document counts into this object under completeLock. When as
 * many workers have finished as threadCount, the end callback runs with this object on the last
 * worker's thread. Selectors, stop words, trend settings and callback must be set before
 * createStart, because workers read them when built or run.
 */
package org.ixrilix.keyword.tfidf;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.selector.WordSelector;
import org.ixrilix.keyword.trend.TrendTimes;
import org.ixrilix.keyword.trend.TrendTimesGap;
import org.ixrilix.keyword.trend.TrendTimesMaker;

/**
 * 색인단어 만들기
 *
 */
public class TfidfWordCreate {

    private int threadCount = -1;

    private final List<IndexData[]> searchList;
    int searchCount;
    private final int searchSize;
    WordSelector[] selectors;
    long gap;
    long[] trendTimes;

    /**
     * Each set holds word codes, and workers skip a word whose code is in any of the sets.
     */
    Set<String>[] stopWordSetArray = null;

    public TfidfWordCreate(List<IndexData[]> searchList, WordSelector[] selectors){
        this.selectors = selectors;
        this.searchList = searchList;
        this.searchSize = searchList.size();
    }

    /**
     * 불용단어 셋 세팅
     * @param stopWordSetArray 불용단어 목록
     */
    public void setStopWordSetArray(Set<String>[] stopWordSetArray) {
        this.stopWordSetArray = stopWordSetArray;
    }


    /**
     * 트랜드 설정
     * Off until setTrend(type, start, end) gives the trend times.
     */
    boolean isTrend = false;

    /**
     * 트랜드 설정
     * @param trend 트랜드 설정 여부
     */
    public void setTrend(boolean trend) {
        isTrend = trend;
    }

    /**
     * 트랜드 설정
     * @param trendType 트랜드 유형
     * @param startTime 시작시간 밀리세컨드
     * @param endTime 종료시간 밀리세컨드
     */
    public void setTrend(TrendTimes.Type trendType, long startTime, long endTime){
        this.isTrend= true;

        // The gap and the trend times come from the maker for this type and range. The number of
        // trend times sizes every trend array: here, in each worker and in each word.
        TrendTimesGap trendTimesGap = TrendTimesMaker.getInstance().getTimesGap(trendType, startTime, endTime);
        gap = trendTimesGap.getGap();
        trendTimes = trendTimesGap.getTrendTimes();

        setTrendCount(trendTimes.length);

    }

    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }

    public long[] getTrendTimes() {
        return trendTimes;
    }

    private ObjectCallback endCallback = null;
    public void setEndCallback(ObjectCallback endCallback) {
        this.endCallback = endCallback;
    }

    /**
     * 쓰레드 개수 설정
     * @param threadCount 쓰레드 개수
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    private final Object searchLock = new Object();
    private int searchIndex = 0;

    /**
     * Hands out batches in list order, each once across all threads, and returns null once all are
     * taken, which ends a worker's loop.
     */
    IndexData[] getIndexDataArray(){

        synchronized (searchLock){
            if(searchIndex >= searchSize){
                return null;
            }
            return searchList.get(searchIndex++);
        }
    }

    /**
     * 생성으로 시작
     */
    public void createStart(){

        if(threadCount < 1){
            threadCount = ThreadCount.getAutoThreadCount();
        }

        // Never starts more workers than there are batches, but at least one, so an empty list
        // still ends with the end callback.
        if(threadCount > searchSize){
            threadCount = Math.max(searchSize, 1);
        }

        //쓰레드 생성
        for(int i=0; i<threadCount; i++){

            // The worker is built on the starting thread, so it sizes its arrays from isTrend and
            // the trend length as they are at this point.
            TfidfWordCreator worker = new TfidfWordCreator(this );
            Thread thread = new Thread(worker);
            thread.start();
        }

    }

    private final Object completeLock = new Object();

    private int completeCount = 0;

    int[] documentTrend;

    private void setTrendCount(int trendCount){
        documentTrend = new int[trendCount];
        for(int i=0; i< trendCount; i++){
            documentTrend[i] = 0;
        }
    }

    /**
     * One map per selector, at the same index as in selectors, from each word to its merged
     * totals.
     */
    private Map<Word, TfidfWord>[] stmtTfidfWordMaps = null;

    void complete(TfidfWordCreator tfidfWordCreator){

        synchronized (completeLock){


            if(isTrend) {
                for (int i = 0; i < documentTrend.length; i++) {
                    documentTrend[i] += tfidfWordCreator.documentTrend[i];
                }
            }

            // The first worker to finish hands over its maps by reference, so they become the
            // merged maps.
            if(stmtTfidfWordMaps == null){
                stmtTfidfWordMaps = tfidfWordCreator.tfidfWordMaps;
            }else{
                for(int i=0; i< selectors.length; i++) {

                    Map<Word, TfidfWord> stmtTfidfWordMap = stmtTfidfWordMaps[i];
                    Map<Word, TfidfWord> wordMap = tfidfWordCreator.tfidfWordMaps[i];

                    Collection<TfidfWord> words = wordMap.values();
                    for (TfidfWord word : words) {

                        // A word new to the merged map takes the worker's object itself. A known
                        // word adds count, document count and, with trend on, each interval slot,
                        // e.g. counts 4 and 6 give 10.
                        TfidfWord tfidfWord = stmtTfidfWordMap.get(word.getWord());
                        if (tfidfWord == null) {
                            stmtTfidfWordMap.put(word.getWord(), word);
                        } else {
                            tfidfWord.count += word.count;
                            tfidfWord.documentCount += word.documentCount;

                            if(isTrend) {
                                for (int j = 0; j < trendTimes.length; j++) {
                                    tfidfWord.documentTrend[j] += word.documentTrend[j];
                                    tfidfWord.trend[j] += word.trend[j];
                                }
                            }
                        }
                    }
                    // The worker's map and its slot are emptied and dropped once merged.
                    wordMap.clear();
                    tfidfWordCreator.tfidfWordMaps[i] = null;
                }
            }
            tfidfWordCreator.tfidfWordMaps = null;

            completeCount++;

            // threadCount is the value fixed by createStart, e.g. 2 batches and 4 requested
            // threads finish after 2 calls.
            if(completeCount == threadCount && endCallback != null){
                endCallback.callback(this);
            }

        }
    }

    public int getSearchCount() {
        return searchCount;
    }

    public int[] getDocumentTrend() {
        return documentTrend;
    }

    public Map<Word, TfidfWord>[] getStmtTfidfWordMaps() {
        return stmtTfidfWordMaps;
    }
}
