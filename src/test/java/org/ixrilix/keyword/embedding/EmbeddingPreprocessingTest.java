/*
 * Checks the text EmbeddingPreprocessing builds from a list of index-data batches. It runs with
 * one thread and passes the result to its end callback, which completes a future the test reads.
 * The expected value shows one line per document that has words, with the words joined by spaces.
 */
package org.ixrilix.keyword.embedding;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.ixrilix.keyword.TestEngine;
import org.ixrilix.keyword.index.IndexData;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The words text handed to the SNA module when no word filter is given.
 */
class EmbeddingPreprocessingTest {

    @Test
    void wordsAreCopiedWholeAndEmptyDocumentsSkipped() throws Exception {
        TestEngine.start();
        // e1 carries no word ids, so it gives no line. e2 gives the first line, with its two words
        // joined by a space. e3, in the second batch, gives the line after the newline.
        List<IndexData[]> searchList = List.of(new IndexData[]{TestEngine.indexData("e1"), TestEngine.indexData("e2", "W04", "W01")},
                new IndexData[]{TestEngine.indexData("e3", "W02")});
        // The end callback completes this future. If createData never reaches the callback, get
        // with its 10-second limit throws TimeoutException and fails the test.
        CompletableFuture<Object> result = new CompletableFuture<>();

        EmbeddingPreprocessing embeddingPreprocessing = new EmbeddingPreprocessing(searchList);
        embeddingPreprocessing.setThreadCount(1);
        embeddingPreprocessing.setEndCallback(result::complete);
        embeddingPreprocessing.createData();

        assertEquals("서울 경찰\n수사", result.get(10, TimeUnit.SECONDS));
    }
}
