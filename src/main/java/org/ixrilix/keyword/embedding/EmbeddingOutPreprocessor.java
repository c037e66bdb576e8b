/*
 * Worker thread used when only drop-sets are configured. It takes document arrays from the shared
 * EmbeddingPreprocessing until null, splits each words value on single spaces, and drops every
 * word found in any of the drop-sets. The remaining words of one entry form one space-joined line,
 * and all lines are reported through complete.
 */
package org.ixrilix.keyword.embedding;

import java.util.Set;

import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddingOutPreprocessor extends Thread implements EmbeddingPreprocessor {

    private static final Logger logger = LoggerFactory.getLogger(EmbeddingOutPreprocessor.class);

    private String result;

    private final EmbeddingPreprocessing embeddingPreprocessing;

    EmbeddingOutPreprocessor(EmbeddingPreprocessing embeddingPreprocessing) {
        this.embeddingPreprocessing = embeddingPreprocessing;
    }

    @Override
    public void run() {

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

                        // The label skips a word as soon as any drop-set contains it. For example,
                        // "a b c" with drop-sets [{a}, {c}] keeps only "b".
                        w_in:
                        for (String word : wordArray) {

                            for (Set<String> outSyllableSet : outSyllableSetArray) {

                                if (outSyllableSet.contains(word)) {

                                    continue w_in;
                                }
                            }

                            wordBuilder.append(" ").append(word);
                        }

                        // An entry whose words were all dropped adds no line; substring(1) removes
                        // the leading space.
                        if (wordBuilder.length() != 0) {

                            sb.append("\n").append(wordBuilder.substring(1));

                            wordBuilder.setLength(0);
                        }
                    }
                }
            }

        } catch (Exception e) {

            // Partial output is still reported after an exception, and complete is always reached.
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        if (sb.length() > 0) {

            result = sb.toString();

            sb.setLength(0);

        } else {

            result = "";
        }

        // Called after result is assigned, because complete reads it immediately.
        embeddingPreprocessing.complete(this);
    }

    @Override
    public String getPreprocessingResult() {
        return result;
    }
}
