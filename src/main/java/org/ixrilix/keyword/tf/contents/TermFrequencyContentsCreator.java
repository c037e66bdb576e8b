/*
 * Worker that counts the records of the batches it pulls from a shared TermFrequencyContentsCreate
 * into its own maps, then hands those maps back for merging. run loops on getIndexDataArray until
 * it returns null. For each record it finds the trend bucket and calls add with the record's
 * channel key. add raises the total and the bucket count and, when enabled, the per-classify-code
 * and title-word counts. Each worker keeps its own maps, so counting needs no locks; only the
 * final complete call synchronizes.
 */
package org.ixrilix.keyword.tf.contents;

import java.util.HashMap;
import java.util.Map;

import org.ixrilix.ara.datamining.data.CodeName;
import org.ixrilix.ara.datamining.data.CountInt;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.common.time.TrendTime;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.index.IndexWord;
import org.ixrilix.keyword.tf.AnalysisCountArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermFrequencyContentsCreator implements Runnable {
    private final static Logger logger = LoggerFactory.getLogger(TermFrequencyContentsCreator.class);

    protected final TermFrequencyContentsCreate termFrequencyContentsCreate;

    protected Map<String,CountInt> tfMap = new HashMap<String,CountInt>();
    protected Map<String,CountInt>[] timeTfMaps;

    // 단어 유사율 클래스 집합
    protected Map<String, AnalysisCountArray> classifyMap = null;
    protected Map<String, AnalysisCountArray>[] classifyTimeMaps = null;

    /**
     * Shared read-only map from the coordinator, giving each classify code its slot in an
     * AnalysisCountArray.
     */
    protected Map<String, Integer> classifyIndexMap;

    protected Map<String, CountInt> titleWordMap;
    protected Map<String, CountInt>[] titleWordTimeMaps;

    /**
     * The coordinator's title word, compared by reference in add.
     */
    protected Word titleWord;

    @SuppressWarnings("Duplicates")
    TermFrequencyContentsCreator(TermFrequencyContentsCreate termFrequencyContentsCreate) {
        this.termFrequencyContentsCreate = termFrequencyContentsCreate;

        // The bucket maps match the coordinator's array length, so complete can sum them position
        // by position.
        this.timeTfMaps = new Map[termFrequencyContentsCreate.trendTimes.length];
        for(int i=0; i<this.timeTfMaps.length; i++) this.timeTfMaps[i] = new HashMap<String,CountInt>();

        if(termFrequencyContentsCreate.isClassify) {
            this.classifyIndexMap = termFrequencyContentsCreate.classifyIndexMap;

            this.classifyMap = new HashMap<String,AnalysisCountArray>();
            this.classifyTimeMaps = new Map[termFrequencyContentsCreate.trendTimes.length];
            for(int i=0; i<this.classifyTimeMaps.length; i++) this.classifyTimeMaps[i] = new HashMap<String,AnalysisCountArray>();
        }
        if(termFrequencyContentsCreate.isTitleWord) {
            this.titleWordMap = new HashMap<String,CountInt>();
            this.titleWordTimeMaps = new Map[termFrequencyContentsCreate.trendTimes.length];
            for(int i=0; i<this.titleWordTimeMaps.length; i++) this.titleWordTimeMaps[i] = new HashMap<String,CountInt>();
            this.titleWord = termFrequencyContentsCreate.titleWord;
        }
    }

    @Override
    public void run() {
        // A failure anywhere in the loop is logged, not thrown, so complete below still runs and
        // the coordinator's finish count still reaches threadCount; counts gathered before the
        // failure are merged too.
        try {
            final long[] trendTimes = this.termFrequencyContentsCreate.trendTimes;
            final long gap = this.termFrequencyContentsCreate.gap;

            while (true) {
                IndexData[] indexDataArray = termFrequencyContentsCreate.getIndexDataArray();
                if (indexDataArray == null) break;
                for (IndexData indexData : indexDataArray) {
                    String[] keys = indexData.getIndexKeys();
                    // A result of -1 means the time falls in no bucket; add then counts the record
                    // only in the totals.
                    final int trendIndex = TrendTime.getIndex(indexData.getTime(),trendTimes,gap);
                    // The second index key serves as the channel key.
                    this.add(keys[1],indexData,trendIndex);
                }
            }
        } catch (Exception e) {
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        // Must run exactly once per worker for the end callback to fire.
        this.termFrequencyContentsCreate.complete(this);
    }

    @SuppressWarnings("Duplicates")
    protected void add(final String channelKey, final IndexData data, final int trendIndex) {
        CountInt countInt = this.tfMap.get(channelKey);
        if (countInt == null) {
            countInt = new CountInt();
            this.tfMap.put(channelKey, countInt);
        }
        countInt.plus();
        if (trendIndex != -1) {
            CountInt timeCountInt = this.timeTfMaps[trendIndex].get(channelKey);
            if (timeCountInt == null) {
                timeCountInt = new CountInt();
                this.timeTfMaps[trendIndex].put(channelKey, timeCountInt);
            }
            timeCountInt.plus();
        }

        if (this.termFrequencyContentsCreate.isClassify) {
            final CodeName[] classifies = data.getClassifies();
            // Each classify code of the record that is among the configured codes adds one to that
            // code's slot; codes that are not configured are ignored, and a code listed twice
            // counts twice.
            for (CodeName codeName : classifies) {
                final Integer index = this.classifyIndexMap.get(codeName.getCode());
                if (index != null) {
                    AnalysisCountArray analysisCountArray = this.classifyMap.get(channelKey);
                    if (analysisCountArray == null) {
                        // The array length equals the number of configured codes, so every index
                        // from the map is in range.
                        analysisCountArray = new AnalysisCountArray(this.classifyIndexMap.size());
                        this.classifyMap.put(channelKey, analysisCountArray);
                    }
                    analysisCountArray.plus(index);
                    if (trendIndex != -1) {
                        AnalysisCountArray timeCountArray = this.classifyTimeMaps[trendIndex].get(channelKey);
                        if (timeCountArray == null) {
                            timeCountArray = new AnalysisCountArray(this.classifyIndexMap.size());
                            this.classifyTimeMaps[trendIndex].put(channelKey, timeCountArray);
                        }
                        timeCountArray.plus(index);
                    }
                }
            }
        }

        if (this.termFrequencyContentsCreate.isTitleWord) {
            final IndexWord[] indexWords = data.getIndexWords();
            for (IndexWord indexWord : indexWords) {
                // Reference comparison: only the exact Word instance set on the coordinator
                // matches.
                if (indexWord.getWord() == this.titleWord) {
                    // The record counts once toward the title-word maps if this word appears in
                    // its title, whatever the title count is.
                    if (indexWord.getTitleCount() > 0) {
                        CountInt titleCount = this.titleWordMap.get(channelKey);
                        if (titleCount == null) {
                            titleCount = new CountInt();
                            this.titleWordMap.put(channelKey, titleCount);
                        }
                        titleCount.plus();
                        if (trendIndex != -1) {
                            CountInt timeCountInt = this.titleWordTimeMaps[trendIndex].get(channelKey);
                            if (timeCountInt == null) {
                                timeCountInt = new CountInt();
                                this.titleWordTimeMaps[trendIndex].put(channelKey, timeCountInt);
                            }
                            timeCountInt.plus();
                        }
                    }
                    // Stops at the first matching word; nothing in add follows this loop, so
                    // returning skips no other counting.
                    return;
                }
            }
        }
    }

    @SuppressWarnings("Duplicates")
    void clear() {
        this.tfMap.clear();
        this.tfMap = null;
        for(Map<String,CountInt> stringCountIntMap : this.timeTfMaps) {
            stringCountIntMap.clear();
        }
        this.timeTfMaps = null;
        if(this.classifyMap != null){
            this.classifyMap.clear();
            this.classifyMap = null;
            for(Map<String,AnalysisCountArray> stringAnalysisCountArrayMap : this.classifyTimeMaps) {
                stringAnalysisCountArrayMap.clear();
            }
            this.classifyTimeMaps = null;
        }
        if(this.termFrequencyContentsCreate.isTitleWord) {
            this.titleWordMap.clear();
            this.titleWordMap = null;
            for(Map<String,CountInt> stringCountIntMap : this.titleWordTimeMaps) {
                stringCountIntMap.clear();
            }
            this.titleWordTimeMaps= null;

            this.titleWord = null;
        }
    }
}
