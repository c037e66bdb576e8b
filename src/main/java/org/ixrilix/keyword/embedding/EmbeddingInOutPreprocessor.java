/*
 * Worker thread used when both a keep-set and drop-sets are configured. It takes document arrays
 * from the shared EmbeddingPreprocessing until it gets null, splits each words value on single
 * spaces, and keeps a word only if no drop-set contains it and the keep-set does. The kept words
 * of one entry are joined by spaces into one line, and the lines are reported through complete.
 */
package org.ixrilix.keyword.embedding;

import java.util.Set;

import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddingInOutPreprocessor extends Thread implements EmbeddingPreprocessor {

    private static final Logger logger = LoggerFactory.getLogger(EmbeddingInOutPreprocessor.class);

    private String result;

    private final EmbeddingPreprocessing embeddingPreprocessing;

    EmbeddingInOutPreprocessor(EmbeddingPreprocessing embeddingPreprocessing) {
        this.embeddingPreprocessing = embeddingPreprocessing;
    }

    @Override
    public void run() {

        // Read directly from the owning instance, which has already settled which filters apply
        // before starting this thread.
        final Set<String> inSyllableSet = embeddingPreprocessing.inSyllableSet;

        final Set<String>[] outSyllableSetArray = embeddingPreprocessing.outSyllableSetArray;

        final StringBuilder sb = new StringBuilder();

        try {

            String[] wordArray;

            IndexData[] indexDataArray;

            while ((indexDataArray = embeddingPreprocessing.getIndexDataArray()) != null) {

                for (IndexData indexData : indexDataArray) {

                    String words = indexData.getWordsValue();

                    if (words != null) {

                        wordArray = words.split(" ");

                        StringBuilder wordBuilder = new StringBuilder();

                        // The label lets a match in any drop-set skip straight to the next word.
                        // For example, with words "a b c", keep-set {a, c} and drop-sets [{c}],
                        // "c" is dropped and "b" is not kept, so the line is "a".
                        w_in:
                        for (String word : wordArray) {

                            for (Set<String> outSyllableSet : outSyllableSetArray) {

                                if (outSyllableSet.contains(word)) {

                                    continue w_in;
                                }
                            }

                            if (inSyllableSet.contains(word)) {

                                wordBuilder.append(" ").append(word);
                            }
                        }

                        // An entry with no surviving words adds no line at all; substring(1)
                        // removes the space placed before the first kept word.
                        if (wordBuilder.length() != 0) {

                            sb.append("\n").append(wordBuilder.substring(1));

                            wordBuilder.setLength(0);
                        }
                    }
                }
            }

        } catch (Exception e) {

            // The lines gathered before the exception are still reported, and complete still runs
            // so the count of finished workers stays correct.
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        if (sb.length() > 0) {

            result = sb.toString();

            sb.setLength(0);

        } else {

            result = "";
        }

        // Must run after result is assigned, since complete reads it immediately.
        embeddingPreprocessing.complete(this);
    }

    @Override
    public String getPreprocessingResult() {
        return result;
    }
}
