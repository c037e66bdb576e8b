/*
 * Drives the index jobs against one engine, started once for the class. Queued document additions
 * are applied through three entry points. A day and a single document are removed over HTTP. An
 * index file and a folder of plain documents are loaded. Assertions check both in-memory search
 * results and the files under target/test-data, so every test changes state the whole class
 * shares. Each test works on its own group or day: queue, news on 20240105, 20230101, load and
 * paper.
 */
package org.ixrilix.keyword.index;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.TestEngine;
import org.json.JSONObject;
import org.ixrilix.keyword.search.ContentsGroup;
import org.ixrilix.keyword.search.ContentsIndexData;
import org.ixrilix.open.api.client.ApiRequests;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J6, J8, J9, J14: applying queued index changes, removing a day, removing a document, loading
 * documents.
 */
class IndexJobTest {

    private static KeywordAnalysis keywordAnalysis;

    @BeforeAll
    static void start() throws Exception {
        keywordAnalysis = TestEngine.start();
    }

    @Test
    void queuedChangesAreFoundOnceIndexingRuns() throws Exception {
        ContentsGroup group = keywordAnalysis.newGroup(new String[]{"20240105", "queue"});
        // Each row is a document id and an entry point. "GET /keyword/index/indexing" splits on
        // the space into two parts and is sent over HTTP. "api.Indexing" has no space, splits into
        // one part, and takes the API-message branch.
        String[][] calls = {{"q1", "GET /keyword/index/indexing"}, {"q2", "POST /keyword/instance/indexing"}, {"q3", "api.Indexing"}};
        for (String[] call : calls) {
            ContentsIndexData contentsIndexData = new ContentsIndexData();
            contentsIndexData.setType(ContentsIndexData.Type.ADD);
            contentsIndexData.setData(TestEngine.indexData(call[0], "W13"));
            group.addIndex(contentsIndexData);
            // After addIndex the document is only queued: it must not be found until one of the
            // entry points runs indexing.
            assertFalse(TestEngine.search(keywordAnalysis, "[\"시민\"]", "queue").contains(call[0]));

            String[] request = call[1].split(" ");
            String answer = request.length == 2 ? TestEngine.http(request[0], request[1], null)
                    : ApiRequests.sendToReceiveMessage("127.0.0.1", 18080, "org.ixrilix.keyword.api", "Indexing", "");
            // equalsIgnoreCase accepts the answer whatever its case. Passing call[1] as the
            // message names the entry point that failed.
            assertTrue(answer.equalsIgnoreCase("success"), call[1]);
            // The search is polled through await rather than checked once, because the index
            // change may show up only after the request has answered.
            TestEngine.await(() -> TestEngine.search(keywordAnalysis, "[\"시민\"]", "queue").contains(call[0]));
        }
    }

    @Test
    void removeYmdDropsTheDayGroupsAndFolder() throws Exception {
        // This precondition proves the day folder existed, so the later exists() check shows the
        // removal deleted it.
        assertTrue(new File("target/test-data/index/20230101").isDirectory());

        // The request body is the bare day string, not JSON.
        assertEquals("success", TestEngine.http("POST", "/keyword/index/remove/ymd", "20230101"));

        assertNull(keywordAnalysis.getGroup(new String[]{"20230101", "news"}));
        assertFalse(new File("target/test-data/index/20230101").exists());
        // Only the named day goes: the folder of 20240105 must remain.
        assertTrue(new File("target/test-data/index/20240105").isDirectory());
    }

    @Test
    void removeContentsDropsTheDocumentFromMemoryAndFile() throws Exception {
        File file = new File("target/test-data/index/20240105/index_1.json");
        // Before the removal, 교통 in group news finds d06 alone, so an empty result later can only
        // come from the removal.
        assertEquals(Set.of("d06"), TestEngine.search(keywordAnalysis, "[\"교통\"]", "news"));

        assertEquals("success", TestEngine.http("POST", "/keyword/index/remove/contents", "{\"keys\":[\"20240105\",\"news\"],\"id\":\"d06\"}"));
        // An indexing run follows the removal request. The test then waits for d06 to leave the
        // search, as it waits for queued additions in the first test.
        TestEngine.http("GET", "/keyword/index/indexing", null);

        TestEngine.await(() -> TestEngine.search(keywordAnalysis, "[\"교통\"]", "news").isEmpty());
        // The index file is rewritten without d06's line, while d01's line in the same file stays.
        String lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(lines.contains("\"id\":\"d06\""));
        assertTrue(lines.contains("\"id\":\"d01\""));
    }

    /**
     * a stored line without detail data, loaded with the detail flag on, then removed: its file
     * held no other line
     */
    @Test
    void loadedIndexLineWithoutDetailIsCountedAndRemovedFromItsFile() throws Exception {
        // A folder of its own holds one JSON line: document j01 in group 20240105/load with word
        // W13, and no detail data.
        File file = new File("target/test-data/load/index_1.json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "{\"id\":\"j01\",\"time\":1704445200000,\"index_keys\":[\"20240105\",\"load\"],"
                + "\"word_array\":[{\"id\":\"W13\",\"text\":\"시민\",\"title_count\":0,\"body_count\":1}]}", StandardCharsets.UTF_8);
        // The array lets the lambda hand the loader object out to the test thread. The latch makes
        // the test wait until the callback has run.
        Object[] load = new Object[1];
        CountDownLatch loaded = new CountDownLatch(1);
        keywordAnalysis.setIndex(file.getParent(), ".json", KeywordIndexLoad.LoadType.JSON, obj -> {
            load[0] = obj;
            loaded.countDown();
        });
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // The line counts as one document even though it has no detail data.
        assertEquals(1, ((KeywordIndexLoad) load[0]).getContentsCount());
        TestEngine.await(() -> TestEngine.search(keywordAnalysis, "[\"시민\"]", "load").equals(Set.of("j01")));

        assertEquals("success", TestEngine.http("POST", "/keyword/index/remove/contents", "{\"keys\":[\"20240105\",\"load\"],\"id\":\"j01\"}"));
        // j01 was the only line, so removing it leaves an empty file rather than deleting the
        // file.
        assertEquals("", Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    void loadedDocumentsAreMinedAndCountedByMedia() throws Exception {
        CountDownLatch loaded = new CountDownLatch(1);
        // The DOCUMENT load reads the .txt files. The latch only shows the load has ended;
        // searching waits for the next call.
        keywordAnalysis.setIndex("src/test/resources/documents", ".txt", KeywordIndexLoad.LoadType.DOCUMENT, obj -> loaded.countDown());
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        CountDownLatch applied = new CountDownLatch(1);
        // The latch counts down when this second setIndex call runs its callback. Only after that
        // are the loaded documents searched.
        keywordAnalysis.setIndex(applied::countDown, 1);
        assertTrue(applied.await(10, TimeUnit.SECONDS));

        assertEquals(Set.of("p02"), TestEngine.search(keywordAnalysis, "[\"시민\"]", "paper"));
        JSONObject result = TestEngine.analyze(keywordAnalysis, "[\"사건\"]",
                new KeywordAnalysis.Module[]{KeywordAnalysis.Module.TF_CONTENTS}, null, "paper");
        // TF_CONTENTS.tf_channel is expected to hold 1 under the key paper.
        assertEquals(1, result.getJSONObject("TF_CONTENTS").getJSONObject("tf_channel").getInt("paper"));
    }
}
