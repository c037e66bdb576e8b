/*
 * Changes the word dictionary in the database and rebuilds the index of news and blog once, before
 * any test runs. The tests then check what the rebuilt index finds. The setup waits both for the
 * new word to be found and for ReIndex to stop running, so each test sees the finished index.
 * Tags, classify codes and record data must come through the rebuild unchanged.
 */
package org.ixrilix.keyword.index;

import java.util.Set;

import org.ixrilix.common.data.database.jdbc.JDBCUtil;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.TestEngine;
import org.ixrilix.meta.MetaDataSync;
import org.ixrilix.open.api.client.ApiRequests;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * J7: re-indexing every index file with the current dictionary.
 */
class ReIndexTest {

    private static KeywordAnalysis keywordAnalysis;

    /**
     * Every search in this class covers the groups news and blog only.
     */
    private static Set<String> search(String keywordsJson) {
        return TestEngine.search(keywordAnalysis, keywordsJson, "news", "blog");
    }

    /**
     * 발생 (in d02's text) becomes a word, 피해 (in d02) stops being an indexed noun, then the
     * index is rebuilt
     */
    @BeforeAll
    static void reIndex() throws Exception {
        keywordAnalysis = TestEngine.start();
        // These two preconditions show the results after re-indexing come from the rebuild and not
        // from the starting data.
        assertEquals(Set.of(), search("[\"발생\"]"));
        assertEquals(Set.of("d02"), search("[\"피해\"]"));

        JDBCUtil.execute("INSERT INTO TB_ARA_WORD_DIC (CD_WORD, WORD_SYLLABLE, CD_WORD_CLASS) VALUES ('W16', '발생', 'NOUN')");
        JDBCUtil.execute("UPDATE TB_ARA_WORD_DIC SET CD_WORD_CLASS = 'ADJECTIVE', FG_ORIGINAL = 'N' WHERE CD_WORD = 'W12'");
        // The order matters: the dictionary edits are synced before the re-index is requested.
        MetaDataSync.metaUpdate();

        assertEquals("success", TestEngine.http("GET", "/keyword/index/reindex", null));
        TestEngine.await(() -> search("[\"발생\"]").equals(Set.of("d02")));
        // Waiting for the new word alone could let tests start while the rebuild still runs, so
        // the setup also waits for isRun to turn false.
        TestEngine.await(() -> !ReIndex.getInstance().isRun());
    }

    @Test
    void newDictionaryWordIsFound() {
        assertEquals(Set.of("d02"), search("[\"발생\"]"));
        // 화재 is a word the edits leave alone, and it must still find both of its documents.
        assertEquals(Set.of("d02", "d05"), search("[\"화재\"]"));
    }

    @Test
    void tagsClassifyCodesAndDataOfTheRecordsStay() {
        // Both the # tag search and the ## code search must still give d01 and d04 after the
        // rebuild.
        assertEquals(Set.of("d01", "d04"), search("[\"#속보\"]"));
        assertEquals(Set.of("d01", "d04"), search("[\"##CRIME\"]"));
        // The places data of d01 must survive the rebuild, in its order.
        assertEquals("[\"서울\",\"종로\"]", keywordAnalysis.search("d01").getData("places").toString());
    }

    @Test
    void wordTheDocumentLostIsNotFound() {
        assertEquals(Set.of(), search("[\"피해\"]"));
    }

    @Test
    void reIndexApiMessageRuns() throws Exception {
        // The API message answers SUCCESS in upper case, unlike the lower-case success of the HTTP
        // endpoint.
        assertEquals("SUCCESS", ApiRequests.sendToReceiveMessage("127.0.0.1", 18080, "org.ixrilix.keyword.api", "ReIndex", ""));
        TestEngine.await(() -> !ReIndex.getInstance().isRun());
        assertEquals(Set.of("d02"), search("[\"발생\"]"));
    }
}
