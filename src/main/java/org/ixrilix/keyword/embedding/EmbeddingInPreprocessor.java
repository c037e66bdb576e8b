/*
 * Worker thread used when only a keep-set is configured. It takes document arrays from the shared
 * EmbeddingPreprocessing until null, splits each words value on single spaces, and keeps only the
 * words in the keep-set. The kept words of one entry become one space-joined line, and all lines
 * are reported through complete.
 */
package org.ixrilix.keyword.embedding;

import java.util.Set;

import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddingInPreprocessor extends Thread implements EmbeddingPreprocessor {

    private static final Logger logger = LoggerFactory.getLogger(EmbeddingInPreprocessor.class);

    private String result;

    private final EmbeddingPreprocessing embeddingPreprocessing;

    EmbeddingInPreprocessor(EmbeddingPreprocessing embeddingPreprocessing) {
        this.embeddingPreprocessing = embeddingPreprocessing;
    }

    @Override
    public void run() {

        // Not empty here, because createData turns an empty keep-set into null and then chooses a
        // different worker type.
        final Set<String> inSyllableSet = embeddingPreprocessing.inSyllableSet;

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

                        // For example, "x y x z" with keep-set {x, z} yields "x x z"; repeats and
                        // their order are kept.
                        for (String word : wordArray) {

                            if (inSyllableSet.contains(word)) {

                                wordBuilder.append(" ").append(word);
                            }
                        }

                        // An entry with no kept words adds no line; substring(1) drops the space
                        // placed before the first word.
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

        // Called last, after result is set, because complete reads it at once.
        embeddingPreprocessing.complete(this);
    }

    @Override
    public String getPreprocessingResult() {
        return result;
    }
}
