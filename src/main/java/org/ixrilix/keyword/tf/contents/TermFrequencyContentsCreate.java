/*
 * Counts index records per channel, overall and per trend-time bucket, by splitting a list of
 * record batches across worker threads and merging their results. The caller sets options with the
 * setters, then calls createStart. That method sizes the thread count, prepares the optional
 * classify and title-word maps, and starts one TermFrequencyContentsCreator (or its channel-group
 * subclass) per thread. Workers pull batches through getIndexDataArray, count into their own maps
 * and pass them to complete, which sums them into the shared maps under a lock. The last worker to
 * finish fires the end callback, and from then on the getters hold the final totals.
 */
package org.ixrilix.keyword.tf.contents;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.data.CountInt;
import org.ixrilix.ara.datamining.data.CountIntUtil;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.tf.AnalysisCountArray;
import org.ixrilix.keyword.trend.TrendTimes;
import org.ixrilix.keyword.trend.TrendTimesGap;
import org.ixrilix.keyword.trend.TrendTimesMaker;

public class TermFrequencyContentsCreate {
    // channelId -> count
    private final Map<String, CountInt> tfMap = new HashMap<String,CountInt>();
    // trend_times -> channelId -> tf
    private final Map<String,CountInt>[] timeTfMaps;

    /**
     * Created only in createStart when classification is enabled; stays null otherwise, and so do
     * the classify getters.
     */
    private Map<String, AnalysisCountArray> classifyMap = null;
    private Map<String, AnalysisCountArray>[] classifyTimeMaps = null;
    /**
     * Allocated only in createStart when a title word is set; null otherwise.
     */
    private Map<String,CountInt> titleWordMap;
    private Map<String,CountInt>[] titleWordTimeMaps;

    /**
     * Bucket times and gap from TrendTimesMaker for the chosen trend type and range; workers pass
     * both to TrendTime.getIndex to place each record's time.
     */
    final long[] trendTimes;
    final long gap;

    /**
     * Each element is one batch, handed whole to a single worker; searchSize is captured once here
     * and bounds the batch cursor.
     */
    private final List<IndexData[]> searchList;
    private final int searchSize;

    public TermFrequencyContentsCreate(List<IndexData[]> searchList, TrendTimes.Type trendType, long startTime, long endTime) {
        this.searchList = searchList;
        this.searchSize = searchList.size();
        final TrendTimesGap trendTimesGap = TrendTimesMaker.getInstance().getTimesGap(trendType,startTime,endTime);
        this.gap = trendTimesGap.getGap();
        this.trendTimes = trendTimesGap.getTrendTimes();
        // One map per bucket, so workers and the merge step address buckets by the same position.
        this.timeTfMaps = new Map[this.trendTimes.length];
        for(int i=0; i<this.trendTimes.length; i++) this.timeTfMaps[i] = new HashMap<String,CountInt>();
    }

    /**
     * setGroup switches createStart to the channel-group worker, which keys counts by group id
     * rather than by channel.
     */
    boolean isGroup = false;
    ChannelGroupHas[] channelGroups;
    public void setGroup(ChannelGroupHas[] channelGroups) {
        isGroup = true;
        this.channelGroups = channelGroups;
    }

    private ObjectCallback endCallback = null;
    public void setEndCallback(ObjectCallback endCallback) {
        this.endCallback = endCallback;
    }

    /**
     * Values below 1 mean ThreadCount's automatic count is used.
     */
    private int threadCount = -1;
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    private final Object searchLock = new Object();
    private int searchIndex = 0;
    /**
     * Hands out each batch to exactly one worker; the lock stops two threads from reading the same
     * index. Returns null once every batch is taken, which ends a worker's loop.
     */
    IndexData[] getIndexDataArray() {
        synchronized (searchLock) {
            if(searchIndex >= searchSize) return null;
            return searchList.get(searchIndex++);
        }
    }

    public void createStart() {
        // With no batches no worker starts, so the callback fires at once on the calling thread.
        if(this.searchSize == 0) {
            if(endCallback != null) endCallback.callback(this);
            return;
        }

        if (threadCount < 1) threadCount = ThreadCount.getAutoThreadCount();

        // No more threads than batches, since extra workers would find nothing; for example an
        // automatic count of 8 with 3 batches starts 3 threads. complete relies on this final
        // value to know when all workers have finished.
        if (threadCount > this.searchSize) threadCount = this.searchSize;

        // The classify codes must be frozen into a sorted array and an index map before any worker
        // is built, because each worker copies classifyIndexMap in its constructor.
        if(this.isClassify) setClassify();
        if(this.isClassify) {
            this.classifyMap = new HashMap<String,AnalysisCountArray>();
            this.classifyTimeMaps = new Map[this.trendTimes.length];
            for(int i=0; i<this.trendTimes.length; i++) this.classifyTimeMaps[i] = new HashMap<String,AnalysisCountArray>();
        }
        if(this.isTitleWord) {
            this.titleWordMap = new HashMap<String,CountInt>();
            this.titleWordTimeMaps = new Map[this.trendTimes.length];
            for(int i=0; i<this.trendTimes.length; i++) this.titleWordTimeMaps[i] = new HashMap<String,CountInt>();
        }

        // All settings must be in place by now; workers read this object's flags and maps while
        // they run.
        if(isGroup) {
            for(int i=0; i<threadCount; i++) {
                TermFrequencyContentsCreatorChannelGroup worker = new TermFrequencyContentsCreatorChannelGroup(this);
                Thread thread = new Thread(worker);
                thread.start();
            }
        } else {
            for(int i=0; i<threadCount; i++) {
                TermFrequencyContentsCreator worker = new TermFrequencyContentsCreator(this);
                Thread thread = new Thread(worker);
                thread.start();
            }
        }
    }

    private int completeCount = 0;
    private final Object completeLock = new Object();
    /**
     * Each worker calls this once when it stops, even after an error. Merging under completeLock
     * keeps concurrent sums from interleaving; classify and title-word maps exist on both sides
     * only when their flag is set.
     */
    void complete(TermFrequencyContentsCreator termFrequencyContentsCreator) {
        synchronized (completeLock) {
            CountIntUtil.sumCountMap(this.tfMap,termFrequencyContentsCreator.tfMap);
            for(int i=0; i<this.timeTfMaps.length; i++) {
                CountIntUtil.sumCountMap(this.timeTfMaps[i], termFrequencyContentsCreator.timeTfMaps[i]);
            }

            if(this.isClassify) {
                AnalysisCountArray.sum(classifyMap, termFrequencyContentsCreator.classifyMap);
                for(int i=0; i<this.timeTfMaps.length; i++) {
                    AnalysisCountArray.sum(classifyTimeMaps[i], termFrequencyContentsCreator.classifyTimeMaps[i]);
                }
            }
            if(this.isTitleWord) {
                CountIntUtil.sumCountMap(this.titleWordMap, termFrequencyContentsCreator.titleWordMap);
                for(int i=0; i<this.timeTfMaps.length; i++) {
                    CountIntUtil.sumCountMap(this.titleWordTimeMaps[i], termFrequencyContentsCreator.titleWordTimeMaps[i]);
                }
            }

            // The worker that brings the count up to threadCount fires the end callback while
            // still holding the lock, so every other merge has already finished.
            this.completeCount += 1;
            if(this.completeCount == threadCount) {
                if(endCallback != null) endCallback.callback(this);
            }
        }
        // The worker's maps are emptied outside the lock, after their counts have been summed in.
        termFrequencyContentsCreator.clear();
    }

    public Map<String, CountInt> getTfMap() {
        return tfMap;
    }

    public Map<String, CountInt>[] getTimeTfMaps() {
        return timeTfMaps;
    }

    public long[] getTrendTimes() {
        return trendTimes;
    }

    // 유사 분류를 하려면 탐색할 분류 set 설정
    boolean isClassify = false;
    private Set<String> classifySet = null;
    Map<String,Integer> classifyIndexMap;
    String[] classifyCodes;
    /**
     * May be called more than once; codes accumulate in a set, so a duplicate code collapses to
     * one slot.
     */
    public void setClassify(String[] classifyCodes) {
        this.isClassify = true;
        if(this.classifySet == null) this.classifySet = new HashSet<String>();
        Collections.addAll(this.classifySet, classifyCodes);
    }

    private void setClassify() {
        // Sorting fixes each code's slot: codes C, A, B give [A, B, C] and the indexes A=0, B=1,
        // C=2, which are the positions in every AnalysisCountArray and in getClassifyCodes.
        this.classifyCodes = this.classifySet.toArray(new String[0]);
        Arrays.sort(this.classifyCodes);

        this.classifyIndexMap = new HashMap<String, Integer>();
        for(int i=0; i<classifyCodes.length; i++) {
            this.classifyIndexMap.put(classifyCodes[i], i);
        }
        // The set is emptied once the codes are frozen; from here on the sorted array and the
        // index map carry them.
        this.classifySet.clear();
    }

    // 빈도 수를 집계할 단어 설정
    boolean isTitleWord = false;
    Word titleWord;
    /**
     * Workers match this word by reference, so it must be the same Word instance that appears in
     * the index data.
     */
    public void setTitleWord(Word word) {
        this.isTitleWord = true;
        this.titleWord = word;
    }

    /**
     * Null until createStart runs with classification enabled.
     */
    public String[] getClassifyCodes() {
        return classifyCodes;
    }

    public Map<String, AnalysisCountArray> getClassifyMap() {
        return classifyMap;
    }

    public Map<String, AnalysisCountArray>[] getClassifyTimeMaps() {
        return classifyTimeMaps;
    }

    public Map<String, CountInt> getTitleWordMap() {
        return titleWordMap;
    }

    public Map<String, CountInt>[] getTitleWordTimeMaps() {
        return titleWordTimeMaps;
    }

    public boolean isClassify() {
        return isClassify;
    }

    public boolean isTitleWord() {
        return isTitleWord;
    }

    private KeywordAnalysis.Module analysisCase;
    public KeywordAnalysis.Module getAnalysisCase() {
        return analysisCase;
    }
    public void setAnalysisCase(KeywordAnalysis.Module analysisCase) {
        this.analysisCase = analysisCase;
    }
}
