/*
 * Worker thread used when neither a keep-set nor drop-sets are configured. It pulls per-document
 * token arrays from the shared EmbeddingPreprocessing until none remain, puts each non-empty words
 * value on its own line, and reports its text through complete.
 */
package org.ixrilix.keyword.embedding;

import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddingBuildPreprocessor extends Thread implements EmbeddingPreprocessor {

    private static final Logger logger = LoggerFactory.getLogger(EmbeddingBuildPreprocessor.class);

    private final EmbeddingPreprocessing embeddingPreprocessing;

    EmbeddingBuildPreprocessor(EmbeddingPreprocessing embeddingPreprocessing) {
        this.embeddingPreprocessing = embeddingPreprocessing;
    }

    /**
     * @see Thread#run()
     */
    @Override
    public void run() {

        StringBuilder sb = new StringBuilder();

        try {

            IndexData[] indexDataArray;

            // getIndexDataArray hands out each list entry once under a lock, so several workers
            // split the documents between them; null means the list is exhausted.
            while ((indexDataArray = embeddingPreprocessing.getIndexDataArray()) != null) {

                for (IndexData indexData : indexDataArray) {

                    String words = indexData.getWordsValue();

                    if (words != null && !words.isEmpty()) {

                        // Each entry gets a leading newline; complete later strips the first
                        // character of the joined text, so "\na b" plus "\nc" becomes "a b\nc".
                        sb.append("\n").append(words);
                    }
                }
            }

        } catch (Exception e) {

            // After an exception, whatever was collected is still reported and complete is still
            // called, so the completion count can still reach threadCount.
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        if (sb.length() > 0) {

            result = sb.toString();

            sb.setLength(0);

        } else {

            result = "";
        }

        embeddingPreprocessing.complete(this);
    }

    /**
     * Set before complete is called, because complete reads it through getPreprocessingResult.
     */
    private String result;

    @Override
    public String getPreprocessingResult() {
        return result;
    }
}
