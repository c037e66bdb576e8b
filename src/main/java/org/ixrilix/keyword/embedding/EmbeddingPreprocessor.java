/*
 * Gives complete access to the text a finished worker collected.
 */
package org.ixrilix.keyword.embedding;

public interface EmbeddingPreprocessor {

    String getPreprocessingResult();
}
