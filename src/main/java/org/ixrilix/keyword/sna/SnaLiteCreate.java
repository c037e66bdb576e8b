/*
 * Builds a word co-occurrence network from batches of indexed documents in three phases.
 * TfWordSimple first counts word frequencies, and the callback keeps the top useCount words that
 * are in no excluded set. SnaLiteCreator workers then take batches, and completeSum merges their
 * relation maps and keeps up to sourceCount top words that have relations. SnaLiteTargetSort
 * workers trim each entry's targets, and completeSort optionally groups the sources before calling
 * endCallback.
 */
package org.ixrilix.keyword.sna;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.data.ValueCountInt;
import org.ixrilix.ara.datamining.data.ValueCountUtil;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.tf.TfWordSimple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnaLiteCreate {
    private static final Logger logger = LoggerFactory.getLogger(SnaLiteCreate.class);

    /**
     * Each list element is one batch, the unit of work handed to a single worker.
     */
    private final List<IndexData[]> searchList;
    /**
     * Any value below one means the automatic thread count is used at start.
     */
    private int threadCount = -1;
    private final int searchSize;
    public SnaLiteCreate(List<IndexData[]> searchList) {
        this.searchList = searchList;
        this.searchSize = searchList.size();
    }

    /**
     * Words found in any of these sets are dropped before ranking and don't count toward useCount.
     */
    private Set<String>[] outSyllableSetArray = null;

    private final Object dataLock = new Object();
    /**
     * Shared cursor for both work queues: it walks searchList in the relation phase and snaLites
     * in the sort phase, and completeSum resets it between the two.
     */
    private int dataIndex = 0;
    /**
     * Returns the next batch, or null once all are taken; the lock ensures each batch goes to
     * exactly one worker.
     */
    IndexData[] getIndexDataArray() {
        synchronized (dataLock) {
            if (dataIndex >= searchSize) return null;
            return searchList.get(dataIndex++);
        }
    }

    private ObjectCallback endCallback = null;
    public void setEndCallback(ObjectCallback endCallback) {
        this.endCallback = endCallback;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setOutSyllableSetArray(Set<String>[] outSyllableSetArray) {
        this.outSyllableSetArray = outSyllableSetArray;
    }

    /**
     * The ranked words; relation workers ignore index words outside this set.
     */
    Set<String> inSet = null;
    private int useCount = -1;
    private int sourceCount = -1;
    int targetCount = -1;
    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setSourceCount(int sourceCount) {
        this.sourceCount = sourceCount;
    }

    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    private boolean isGroup = false;
    private double groupPercent;
    public void setGroup(double percent) {
        this.isGroup = true;
        this.groupPercent = percent;
    }

    public void createStart() {
        // The thread count is clamped to the batch count but kept at one at least, so an empty
        // search list still runs each phase once and ends.
        if (threadCount < 1) threadCount = ThreadCount.getAutoThreadCount();
        // For example, 8 threads with 3 batches become 3 threads, and with 0 batches become 1.
        if (threadCount > searchSize) threadCount = Math.max(searchSize, 1);

        // Only -1 falls back to config; any other value, including 0, is kept as given.
        if (useCount == -1) useCount = Config.getInteger(KeywordConfig.SNA_USE_COUNT.key(), (Integer) KeywordConfig.SNA_USE_COUNT.defaultValue());
        if (sourceCount == -1) sourceCount = Config.getInteger(KeywordConfig.SNA_SOURCE_COUNT.key(), (Integer) KeywordConfig.SNA_SOURCE_COUNT.defaultValue());
        if (targetCount == -1) targetCount = Config.getInteger(KeywordConfig.SNA_TARGET_COUNT.key(), (Integer) KeywordConfig.SNA_TARGET_COUNT.defaultValue());

        ObjectCallback tfCallback = o -> {
            Map<String, ValueCountInt> wordCountMap = (Map<String, ValueCountInt>) o;
            ValueCountInt[] array = wordCountMap.values().toArray(new ValueCountInt[0]);
            // Both branches sort by count descending; only arrays above 100000 entries use the
            // parallel sort.
            if (array.length > 100000) Arrays.parallelSort(array, ValueCountInt.SORT_DESC);
            else Arrays.sort(array, ValueCountInt.SORT_DESC);

            int count = 0;
            List<ValueCountInt> rankList = new ArrayList<>();
            Set<String> inSet = new HashSet<>();
            for (ValueCountInt valueCountInt : array) {
                if (this.outSyllableSetArray != null) {
                    boolean isOut = false;
                    for (Set<String> outSet : this.outSyllableSetArray) {
                        if (outSet.contains(valueCountInt.getValue())) {
                            isOut = true;
                            break;
                        }
                    }
                    if (isOut) continue;
                }

                count++;
                inSet.add(valueCountInt.getValue());
                rankList.add(valueCountInt);

                // The check comes after adding, so a useCount of 0 or less still keeps one word.
                if (count >= useCount) break;
            }

            // ranks and inSet must be set before createData starts the workers, because the
            // workers read inSet and completeSum reads ranks.
            ranks = rankList.toArray(new ValueCountInt[0]);
            this.inSet = inSet;
            logger.debug("word count: " + ranks.length);
            wordCountMap.clear();

            createData();
        };

        TfWordSimple tfWordSimple = new TfWordSimple(searchList);
        tfWordSimple.setEndCallback(tfCallback);
        tfWordSimple.setThreadCount(threadCount);
        tfWordSimple.createStart();
    }

    private void createData() {
        // Starts exactly threadCount workers, since completeSum waits for that many reports before
        // moving on.
        for (int i = 0; i < threadCount; i++) {
            SnaLiteCreator worker = new SnaLiteCreator(this);
            Thread thread = new Thread(worker);
            thread.start();
        }
    }

    private final Object completeLock = new Object();
    private int completeCount = 0;
    Map<String, Map<String , ValueCountInt>> stmtRelationMap = null;
    ValueCountInt[] ranks;
    /**
     * Each worker calls this once when it finishes, even after an error. The first map becomes the
     * running total and later maps are summed into it. When the last worker reports, it walks
     * ranks in frequency order, keeps up to sourceCount words that have a relation map, resets the
     * cursor and counter, and starts the sort workers.
     */
    void completeSum(SnaLiteCreator creator) {
        synchronized (completeLock) {
            if (stmtRelationMap == null) stmtRelationMap = creator.relationMap;
            else ValueCountUtil.sumParentsMap(stmtRelationMap, creator.relationMap);

            completeCount++;
            if (completeCount == threadCount) {
                logger.debug("size: " + stmtRelationMap.size());

                List<SnaLite> snaLiteList = new ArrayList<>();
                for (ValueCountInt rank : ranks) {
                    Map<String , ValueCountInt> sourceRelationMap = stmtRelationMap.get(rank.getValue());
                    if (sourceRelationMap != null) {
                        SnaLite snaLite = new SnaLite();
                        snaLite.source = rank.getValue();
                        snaLite.count = rank.getCount();
                        snaLite.targetMap = sourceRelationMap;

                        snaLiteList.add(snaLite);

                        if (snaLiteList.size() >= sourceCount) break;
                    }
                }

                dataIndex = 0;
                completeCount = 0;

                snaLites = snaLiteList.toArray(new SnaLite[0]);

                for (int i = 0; i < threadCount; i++) {
                    SnaLiteTargetSort worker = new SnaLiteTargetSort(this);
                    Thread thread = new Thread(worker);
                    thread.start();
                }
            }
        }
    }

    private SnaLite[] snaLites;
    /**
     * Hands each SnaLite to exactly one sort worker, sharing dataIndex and dataLock with
     * getIndexDataArray.
     */
    SnaLite getSnaLite() {
        synchronized (dataLock) {
            if (dataIndex >= snaLites.length) return null;
            return snaLites[dataIndex++];
        }
    }

    private SnaSourceGroup[] snaSourceGroups;
    /**
     * Counts the sort workers that have reported. The last one either builds source groups and
     * then calls endCallback, or calls it at once; with no endCallback set, nothing further
     * happens.
     */
    void completeSort() {
        synchronized (completeLock) {
            completeCount++;
            if (completeCount == threadCount) {
                if (endCallback != null) {
                    if (isGroup) {
                        SnaSourceGroupCreate snaSourceGroupCreate = new SnaSourceGroupCreate(snaLites, threadCount, groupPercent, obj -> {
                            snaSourceGroups = (SnaSourceGroup[]) obj;
                            // Orders groups by number of sources, largest first, so groups of 5, 2
                            // and 9 sources come out as 9, 5, 2.
                            Arrays.sort(snaSourceGroups, (o1, o2) -> Integer.compare(o2.sources.length, o1.sources.length));
                            endCallback.callback(this);
                        });
                        snaSourceGroupCreate.createStart();
                    }
                    else endCallback.callback(this);
                }

            }
        }
    }

    public SnaLite[] getSnaLites() {
        return snaLites;
    }

    public SnaSourceGroup[] getSnaSourceGroups() {
        return snaSourceGroups;
    }

    public boolean isGroup() {
        return isGroup;
    }
}
