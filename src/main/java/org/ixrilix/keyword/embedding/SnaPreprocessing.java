/*
 * Limits the embedding text to the most frequent words before running the shared preprocessing.
 * startPreprocessing counts word occurrences over the same document list with TfWordSimple. When
 * that finishes, the callback builds a keep-set from the top entries, and createData then starts
 * the filtering workers. The end callback, drop-sets and thread count must be set before
 * startPreprocessing is called.
 */
package org.ixrilix.keyword.embedding;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.data.ValueCountInt;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.tf.TfWordSimple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnaPreprocessing extends EmbeddingPreprocessing {

    private static final Logger logger = LoggerFactory.getLogger(SnaPreprocessing.class);

    /**
     * 생성자.
     *
     * @param searchList 문서별 토큰 배열 리스트
     */
    public SnaPreprocessing(List<IndexData[]> searchList) {
        super(searchList);
    }

    /**
     * 빈번어 추출 후 전처리 시작.
     */
    public void startPreprocessing() {

        // 스레드 개수
        if (threadCount < 1) {

            threadCount = ThreadCount.getAutoThreadCount();
        }

        // For an empty list this leaves threadCount at 0, and createData later raises it back to
        // at least 1.
        if (threadCount > searchList.size()) {

            threadCount = searchList.size();
        }

        // 빈번어 추출 완료 콜백
        ObjectCallback tfCallback = o -> {

            // 단어별 출현 빈도
            Map<String, ValueCountInt> wordCountMap = (Map<String, ValueCountInt>) o;

            // 임베딩 시 사용하는 빈번어 개수
            int maxCount = Config.getInteger(KeywordConfig.SNA_EMBEDDING_USE_WORD_COUNT.key(),
                    (Integer) KeywordConfig.SNA_EMBEDDING_USE_WORD_COUNT.defaultValue());

            // If there are no more distinct words than the limit, no keep-set is installed and
            // every word passes the keep filter. For example, with a limit of 3 and 5 distinct
            // words, the array is sorted with ValueCountInt.SORT_DESC and its first 3 values form
            // the keep-set.
            if (wordCountMap.size() > maxCount) {

                ValueCountInt[] array = wordCountMap.values().toArray(new ValueCountInt[0]);

                Arrays.sort(array, ValueCountInt.SORT_DESC);

                Set<String> inSyllableSet = new HashSet<>();

                for (int i = 0; i < maxCount; i++) {

                    inSyllableSet.add(array[i].getValue());
                }

                setInSyllableSet(inSyllableSet);
            }

            logger.debug("word count: " + wordCountMap.size());

            // The counts are not used after this point, so the map is emptied before the workers
            // start.
            wordCountMap.clear();

            // Runs on whichever thread TfWordSimple uses to call this callback, and only after
            // counting has finished.
            createData();
        };

        TfWordSimple tfWordSimple = new TfWordSimple(searchList);

        tfWordSimple.setEndCallback(tfCallback);

        tfWordSimple.setThreadCount(threadCount);

        // The callback and thread count must be set before this call, which starts the counting.
        tfWordSimple.createStart();
    }
}
