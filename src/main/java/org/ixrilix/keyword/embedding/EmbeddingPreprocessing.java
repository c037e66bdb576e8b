/*
 * Spreads a list of per-document token arrays over worker threads and joins their filtered text
 * into one newline-separated string. createData picks the worker type from which filters are set;
 * the workers pull entries through getIndexDataArray under searchLock and report through complete
 * under completeLock. When the number of reports equals threadCount, the joined text is passed to
 * endCallback. Filters, thread count and the callback must be set before createData, because the
 * workers start inside it.
 */
package org.ixrilix.keyword.embedding;

import java.util.List;
import java.util.Set;

import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.IndexData;

public class EmbeddingPreprocessing {

    /**
     * Keep-set: only words in it survive. Null means no keep filter.
     */
    protected Set<String> inSyllableSet = null;

    /**
     * Drop-sets: a word found in any of them is removed. Null means no drop filter.
     */
    protected Set<String>[] outSyllableSetArray = null;

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Values below 1, including this default, make createData use the automatic thread count.
     */
    protected int threadCount = -1;

    /**
     * 생성자.
     *
     * @param searchList 토큰화된 문장 리스트
     */
    public EmbeddingPreprocessing(List<IndexData[]> searchList) {
        this.searchList = searchList;
        // Captured once, so entries added to the list later are never handed out.
        searchSize = searchList.size();
    }

    public void setInSyllableSet(Set<String> inSyllableSet) {
        this.inSyllableSet = inSyllableSet;
    }

    public void setOutSyllableSetArray(Set<String>[] outSyllableSetArray) {
        this.outSyllableSetArray = outSyllableSetArray;
    }

    protected List<IndexData[]> searchList;

    public void createData() {

        if (threadCount < 1) {
            threadCount = ThreadCount.getAutoThreadCount();
        }

        // Never starts more workers than there are documents, but at least one, so that an empty
        // list still ends with the end callback.
        if (threadCount > searchList.size()) {
            threadCount = Math.max(searchList.size(), 1);
        }

        // An empty keep-set is treated as no keep-set; otherwise every word would be filtered out.
        if (inSyllableSet != null && inSyllableSet.size() == 0) {

            inSyllableSet = null;

        }

        // Neither filter uses the build worker with raw text, both use the in/out worker, keep-set
        // only uses the in worker, and drop-sets only use the out worker.
        if (inSyllableSet == null && outSyllableSetArray == null) {

            for (int i = 0; i < threadCount; ++i) {

                EmbeddingBuildPreprocessor embeddingPreprocessor = new EmbeddingBuildPreprocessor(this);
                embeddingPreprocessor.start();
            }

        } else if (inSyllableSet != null && outSyllableSetArray != null) {

            for (int i = 0; i < threadCount; ++i) {

                EmbeddingInOutPreprocessor embeddingPreprocessor
                        = new EmbeddingInOutPreprocessor(this);

                embeddingPreprocessor.start();
            }

        } else if (inSyllableSet != null) {

            for (int i = 0; i < threadCount; ++i) {

                EmbeddingInPreprocessor embeddingPreprocessor
                        = new EmbeddingInPreprocessor(this);

                embeddingPreprocessor.start();
            }

        } else {
            for (int i = 0; i < threadCount; ++i) {

                EmbeddingOutPreprocessor embeddingPreprocessor
                        = new EmbeddingOutPreprocessor(this);

                embeddingPreprocessor.start();
            }
        }
    }

    private final int searchSize;

    private final Object searchLock = new Object();

    private int searchIndex = 0;

    /**
     * 인덱스 데이터 배열 반환.
     *
     * @return 인덱스 데이터 배열
     */
    IndexData[] getIndexDataArray() {

        synchronized (searchLock) {

            if (searchIndex >= searchSize) {

                return null;
            }

            // The post-increment under the lock gives each list entry to exactly one worker.
            return searchList.get(searchIndex++);
        }
    }

    protected ObjectCallback endCallback = null;

    /**
     * 종료 콜백 설정.
     *
     * @param endCallback 종료 콜백(전처리된 텍스트 문자열(String))
     */
    public void setEndCallback(ObjectCallback endCallback) {
        this.endCallback = endCallback;
    }

    private int completeCount = 0;

    protected final Object completeLock = new Object();

    private final StringBuilder sb = new StringBuilder();

    /**
     * 스레드 작업 완료 처리.
     */
    void complete(EmbeddingPreprocessor embeddingPreprocessor) {

        synchronized (completeLock) {

            // Workers report in the order they finish, so the joined text follows finishing order
            // rather than list order.
            ++completeCount;

            sb.append(embeddingPreprocessor.getPreprocessingResult());

            // Completion is judged only by count. Without an endCallback the text is gathered but
            // never delivered. The callback runs on the last finishing worker's thread while
            // completeLock is held.
            if (completeCount == threadCount && endCallback != null) {

                String result;

                if (sb.length() > 0) {

                    // Every non-empty worker result starts with "\n", so dropping one character
                    // gives, for example, "\na\nb" + "" + "\nc" → "a\nb\nc".
                    result = sb.substring(1);

                    sb.setLength(0);

                } else {

                    result = "";
                }

                endCallback.callback(result);
            }
        }
    }
}
