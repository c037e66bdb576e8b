/*
 * Worker thread that counts selected words in batches of index data for TF-IDF. It takes batches
 * from the shared creator until none are left. For each batch it runs every selector over every
 * document and keeps its own map per selector; with trend on, it also keeps its own per-interval
 * document counts. Words whose code is in any stop-word set are skipped. At the end it always
 * calls complete, even after an exception, so the creator can merge its maps and count it as
 * finished.
 */
package org.ixrilix.keyword.tfidf;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.common.time.TrendTime;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.index.IndexWord;
import org.ixrilix.keyword.selector.WordSelector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 색인 단어 만들기 쓰레드
 */
public class TfidfWordCreator implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(TfidfWordCreator.class);

    private TfidfWordCreate tfidfWordCreate;

    /**
     * Indexed like the selectors. Each map is created at the start of run, then taken over or
     * emptied by the creator's complete.
     */
    Map<Word, TfidfWord>[] tfidfWordMaps;
    /**
     * Number of documents per trend interval across this worker's batches; created only with trend
     * on.
     */
    int[] documentTrend;

    TfidfWordCreator(TfidfWordCreate tfidfWordCreate){
        this.tfidfWordCreate = tfidfWordCreate;

        //트랜드 설정 되었을경우에 트랜드 정보를 생성한다.
        if(tfidfWordCreate.isTrend) {
            setTrendCount(tfidfWordCreate.trendTimes.length);
        }

        //단어 셀럭터 개수 설정
        tfidfWordMaps = new Map[tfidfWordCreate.selectors.length];

    }


    /**
     * 추이별 문서 수 배열 생성
     * @param trendCount 추이개수
     */
    private void setTrendCount(int trendCount){
        documentTrend = new int[trendCount];
        for(int i=0; i< trendCount; i++){
            documentTrend[i] = 0;
        }
    }

    @Override
    public void run() {

        Set<String>[] stopWordSetArray = tfidfWordCreate.stopWordSetArray;


        WordSelector[] selectors = tfidfWordCreate.selectors;
        long[] trendTimes = tfidfWordCreate.trendTimes;
        long gap = tfidfWordCreate.gap;

        try {

            for(int i=0; i< selectors.length; i++) {
                tfidfWordMaps[i] = new HashMap<>();
            }

            while (true) {

                //처리할 색인 데이터 묶음을 가져온다.
                IndexData[] indexDataArray = tfidfWordCreate.getIndexDataArray();

                if(indexDataArray == null){
                    break;
                }


                // Selectors form the outer loop, so each batch's documents are walked once per
                // selector. A word matching several selectors is counted in each of their maps.
                for(int i=0; i< selectors.length; i++) {

                    WordSelector selector = selectors[i];

                    Map<Word, TfidfWord> tfidfWordMap = tfidfWordMaps[i];

                    IndexWord[] indexWords;
                    //트랜드를 설정 하였을때는 아래 조건 사용
                    if(tfidfWordCreate.isTrend) {
                        for (IndexData indexData : indexDataArray) {

                            // A result of -1 means no interval: the document and its words still
                            // add to the totals but to no interval slot.
                            int trendIndex = TrendTime.getIndex(indexData.getTime(), trendTimes, gap);

                            //트랜드 개수 추가
                            if(trendIndex != -1 && i == 0) {
                                // Each document is counted once, at the first selector.
                                documentTrend[trendIndex]++;
                            }

                            indexWords = indexData.getIndexWords();
                            for (IndexWord indexWord : indexWords) {
                                if (selector.isWord(indexWord.getWord())) {

                                    // A word is a stop word when its code is in any of the sets;
                                    // the first match ends the search.
                                    boolean isStopWord = false;

                                    if(stopWordSetArray != null) {
                                        for (Set<String> stopWordSet : stopWordSetArray) {
                                            if (stopWordSet.contains(indexWord.getWord().getWordCode())) {
                                                isStopWord = true;
                                                break;
                                            }
                                        }
                                    }

                                    if(isStopWord){
                                        continue;
                                    }

                                    // Keyed by the Word object, so a word is found again only
                                    // through Word's equals and hashCode.
                                    TfidfWord tfidfWord = tfidfWordMap.get(indexWord.getWord());
                                    if (tfidfWord == null) {
                                        tfidfWord = new TfidfWord();

                                        // Each matching index word adds one to documentCount and
                                        // its own occurrence count to count, e.g. entries with
                                        // counts 2 and 3 in two documents give documentCount 2 and
                                        // count 5.
                                        tfidfWord.documentCount = 1;
                                        // The word's arrays take this worker's interval count, so
                                        // every trend array has the same length.
                                        tfidfWord.setTrendCount(documentTrend.length);
                                        tfidfWord.word = indexWord.getWord();
                                        tfidfWord.syllable = indexWord.getText();
                                        tfidfWord.count = indexWord.getCount();

                                        tfidfWordMap.put(tfidfWord.word, tfidfWord);
                                    } else {
                                        tfidfWord.documentCount++;
                                        tfidfWord.count += indexWord.getCount();
                                    }


                                    // The interval gets one document and the word's occurrence
                                    // count, e.g. a word seen 3 times in a document of interval 2
                                    // adds 1 to documentTrend[2] and 3 to trend[2].
                                    if (trendIndex != -1) {
                                        tfidfWord.documentTrend[trendIndex] ++;
                                        tfidfWord.trend[trendIndex] += indexWord.getCount();
                                    }
                                }
                            }
                        }
                    }else{
                        // Counting works as above but without intervals, so each word's trend
                        // arrays stay null.
                        IndexWord[] dataIndexWords;
                        for (IndexData indexData : indexDataArray) {
                            dataIndexWords = indexData.getIndexWords();
                            for (IndexWord indexWord : dataIndexWords) {
                                if (selector.isWord(indexWord.getWord())) {

                                    boolean isStopWord = false;

                                    if(stopWordSetArray != null) {
                                        for (Set<String> stopWordSet : stopWordSetArray) {
                                            if (stopWordSet.contains(indexWord.getWord().getWordCode())) {
                                                isStopWord = true;
                                                break;
                                            }
                                        }
                                    }

                                    if(isStopWord){
                                        continue;
                                    }
                                    TfidfWord tfidfWord = tfidfWordMap.get(indexWord.getWord());
                                    if (tfidfWord == null) {
                                        tfidfWord = new TfidfWord();

                                        tfidfWord.documentCount = 1;
                                        tfidfWord.word = indexWord.getWord();
                                        tfidfWord.syllable = indexWord.getText();
                                        tfidfWord.count = indexWord.getCount();

                                        tfidfWordMap.put(tfidfWord.word, tfidfWord);
                                    } else {
                                        tfidfWord.documentCount++;
                                        tfidfWord.count += indexWord.getCount();
                                    }
                                }
                            }
                        }
                    }

                }

            }

        }catch (Exception e) {
            // Counting stops for this worker, and whatever it counted so far is still merged by
            // complete.
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        tfidfWordCreate.complete(this);

    }
}
