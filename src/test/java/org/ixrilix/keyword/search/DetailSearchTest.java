/*
 * Exercises document search, like search over document text, and highlighting on one engine
 * started once. A shared helper searches groups news and blog over the full time range. One test
 * calls the searches with a time-out of 0 and then sleeps. If a search that ends late interrupted
 * the calling thread, the sleep would throw InterruptedException and fail the test.
 */
package org.ixrilix.keyword.search;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.TestEngine;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.search.data.DataSearchTimeOutException;
import org.ixrilix.keyword.search.data.LikeIndexData;
import org.ixrilix.keyword.search.data.LikeSearchData;
import org.ixrilix.keyword.search.data.SearchData;
import org.ixrilix.keyword.search.data.SearchHighlight;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J13: document search, like search over the documents' text, and highlighting.
 */
class DetailSearchTest {

    private static KeywordAnalysis keywordAnalysis;

    @BeforeAll
    static void start() throws Exception {
        keywordAnalysis = TestEngine.start();
    }

    private static SearchData dataSearch(String keywordsJson) {
        // Searches from time 0 to Long.MAX_VALUE with the current time, in groups news and blog,
        // with a time-out value of 10000.
        return keywordAnalysis.dataSearch(0L, Long.MAX_VALUE, System.currentTimeMillis(), keywordsJson, TestEngine.keysArray("news", "blog"), 10000);
    }

    @Test
    void keywordsAndNoKeywordsFindTheirDocuments() {
        Set<String> ids = Arrays.stream(dataSearch("[\"경찰\"]").getDataArray()).map(IndexData::getId).collect(Collectors.toSet());
        assertEquals(Set.of("d01", "d03", "d04"), ids);

        // null keywords match every document of news and blog, which together hold 7.
        assertEquals(7, dataSearch(null).length());
        assertEquals("d05", keywordAnalysis.search("d05").getId());
        // An unknown id gives null rather than throwing.
        assertNull(keywordAnalysis.search("none"));
    }

    @Test
    void searchesPastTheirTimeOutLeaveTheCallerThreadAlone() throws Exception {
        // This result of a finished search is the input for the like search below.
        SearchData searchData = dataSearch("[\"수사\"]");
        // A time-out value of 0 leaves no time to wait, for both the data search and the like
        // search.
        List<Supplier<Object>> searches = List.of(
                () -> keywordAnalysis.dataSearch(0L, Long.MAX_VALUE, System.currentTimeMillis(), "[\"사건\"]", TestEngine.keysArray("news", "blog"), 0),
                () -> keywordAnalysis.likeSearch(searchData, "수사", 0));
        for (Supplier<Object> search : searches) {
            try {
                // A search that finishes before the time-out check returns normally, so the
                // time-out exception is allowed but not required.
                search.get();
            } catch (DataSearchTimeOutException e) {
                // no time left to wait: the answer is a time-out unless the search has already ended
            }
            // the search ends meanwhile; it must not interrupt this thread
            Thread.sleep(1000);
        }
    }

    @Test
    void likeSearchFindsTheTextAndHighlightMarksIt() {
        // null keywords search all documents, then keep those whose text contains 지켜봤다.
        LikeSearchData likeSearchData = keywordAnalysis.likeSearch(0L, Long.MAX_VALUE, System.currentTimeMillis(), null, TestEngine.keysArray("news", "blog"), 10000, "지켜봤다");

        assertEquals(1, likeSearchData.length());
        LikeIndexData likeIndexData = likeSearchData.getLikeDataArray()[0];
        assertEquals("d05", likeIndexData.getIndexData().getId());
        // This is d05's text as the index holds it: the title, a newline, then the body. For that
        // reason the match offset is compared with indexOf on the same string.
        String contents = "시민 안전\n부산 시민이 화재 현장을 지켜봤다.";
        assertEquals(contents.indexOf("지켜봤다"), likeIndexData.getIndexArray()[0]);
        // Two words are marked with <b> and </b>. The match offsets come from the like result for
        // 지켜봤다.
        String highlight = SearchHighlight.highlight(likeIndexData.getIndexData(), contents, new String[]{"화재", "지켜봤다"}, "<b>", "</b>", 100,
                likeIndexData.getTextIndexArray("지켜봤다"));
        assertTrue(highlight.contains("<b>화재</b>"), highlight);
        assertTrue(highlight.contains("<b>지켜봤다</b>"), highlight);
        // An empty like text finds nothing, even over all 7 documents.
        assertEquals(0, keywordAnalysis.likeSearch(dataSearch(null), "", 10000).length());
    }
}
