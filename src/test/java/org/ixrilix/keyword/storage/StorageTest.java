/*
 * Indexes a storage through the MakeIndex API message, then indexes it again after its storage
 * file shrinks, with a different engine set as master. Finally it deletes the storage's index.
 * After each step the test waits for both the StorageIndex database row and the search over group
 * cafe. The first index file is kept so the second run's file can be compared line by line.
 */
package org.ixrilix.keyword.storage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.ixrilix.common.data.database.jdbc.JdbcObjects;
import org.ixrilix.engine.node.MasterNode;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.TestEngine;
import org.ixrilix.open.api.client.ApiRequests;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J10: indexing a storage's documents, on the master engine and through another engine, and
 * deleting a storage's index.
 */
class StorageTest {

    /**
     * Sends the message, waits for storage01's StorageIndex row to appear, and returns the row.
     * The wait is needed because the row is written after the API has answered.
     */
    private static StorageIndex makeIndex(String message) throws Exception {
        assertEquals("SUCCESS", ApiRequests.sendToReceiveMessage("127.0.0.1", 18080, "org.ixrilix.keyword.storage.api", "MakeIndex", message));
        TestEngine.await(() -> JdbcObjects.getObj(StorageIndex.class, "ID_STORAGE='storage01'") != null);
        return (StorageIndex) JdbcObjects.getObj(StorageIndex.class, "ID_STORAGE='storage01'");
    }

    private static Set<String> search(KeywordAnalysis keywordAnalysis) {
        return TestEngine.search(keywordAnalysis, "[\"서울\",\"부산\"]", "cafe");
    }

    @Test
    void storageIsIndexedReplacedThroughAnotherEngineAndDeleted() throws Exception {
        // The engine is started inside the test, so nothing is shared with other test methods.
        KeywordAnalysis keywordAnalysis = TestEngine.start();
        String message = "{\"storage_id\":\"storage01\",\"ymd\":\"20240107\"}";

        StorageIndex storageIndex = makeIndex(message);
        assertTrue(storageIndex.isComplete);
        // The index path is target/test-data/index, then the day from the message (20240107), then
        // storage and the storage id.
        assertEquals("target/test-data/index/20240107/storage/storage01", storageIndex.path);
        assertTrue(storageIndex.endTime >= storageIndex.startTime);
        TestEngine.await(() -> search(keywordAnalysis).equals(Set.of("s01", "s02")));
        // The first run's index lines are kept so the second run's output can be compared with
        // them.
        List<String> lines = Files.readAllLines(Path.of(storageIndex.path, "index_1.json"), StandardCharsets.UTF_8);

        // the storage now holds s01 only; the bulk jobs run on another engine
        Path storageFile = Path.of("target/test-data/storage/storage01.json");
        // Rewrites the storage's JSON-lines file with only its first line.
        Files.write(storageFile, Files.readAllLines(storageFile, StandardCharsets.UTF_8).subList(0, 1), StandardCharsets.UTF_8);
        MasterNode.setMasterEngineCode("engine02");
        try {
            StorageIndex replaced = makeIndex(message);
            // A second MakeIndex for the same storage makes a new job whose results replace the
            // old ones.
            assertNotEquals(storageIndex.jobId, replaced.jobId);
            TestEngine.await(() -> search(keywordAnalysis).equals(Set.of("s01")));
            // s01's line in the new index file must equal its line from the first run.
            assertEquals(lines.subList(0, 1), Files.readAllLines(Path.of(replaced.path, "index_1.json"), StandardCharsets.UTF_8));
            // Nothing may be left in the temporary storage folder after the job.
            assertTrue(new File("target/test-data/temp/keyword/storage").list().length == 0);
        } finally {
            // The finally block restores the master engine code to null even when an assertion
            // above fails, so the deletion below runs with it reset.
            MasterNode.setMasterEngineCode(null);
        }

        // Deleting removes the database row, the index folder and the documents' search entries,
        // which the next three checks confirm in turn.
        StorageIndexManager.getInstance().delete("storage01");
        assertNull(JdbcObjects.getObj(StorageIndex.class, "ID_STORAGE='storage01'"));
        assertFalse(new File(storageIndex.path).exists());
        TestEngine.await(() -> search(keywordAnalysis).isEmpty());
    }
}
