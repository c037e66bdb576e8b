/*
 * Checks which documents search keywords find on the shared engine, mostly through
 * TestEngine.search over news and blog on the test days: plain and spaced keywords, hashtags and
 * classify codes, include and exclude filters, time bounds, unknown keywords added to the
 * dictionary, and stop words left out of analysis answers.
 */
package org.ixrilix.keyword;

import java.util.Set;

import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.keyword.service.UnknownKeywordAddService;
import org.ixrilix.keyword.tag.Hashtag;
import org.ixrilix.keyword.tag.HashtagSearchType;
import org.ixrilix.keyword.tag.SearchHashtagFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J5, J11 and J12: search keywords, filters, hashtags, time bounds, unknown keywords and stop words.
 */
class SearchTest {

    private static KeywordAnalysis keywordAnalysis;

    @BeforeAll
    static void start() throws Exception {
        keywordAnalysis = TestEngine.start();
    }

    /**
     * Searches news and blog and returns the ids of the found documents.
     */
    private static Set<String> search(String keywordsJson) throws Exception {
        return TestEngine.search(keywordAnalysis, keywordsJson, "news", "blog");
    }

    @Test
    void dictionaryWordsAndSpacedKeywords() throws Exception {
        // The keyword 사고 turns into two search keywords.
        assertEquals(2, keywordAnalysis.makeSearchKeywords(new JSONArray("[\"사고\"]")).length);
        assertEquals(Set.of("d02", "d05"), search("[\"화재\"]"));
        assertEquals(Set.of("d01", "d04"), search("[\"경찰 수사\"]"));
        assertEquals(Set.of(), search("[\"없는말\"]"));
        // The medium none has no groups, so nothing is found.
        assertEquals(Set.of(), TestEngine.search(keywordAnalysis, "[\"경찰\"]", "none"));
    }

    @Test
    void unknownKeywordsGoIntoTheDictionary() throws Exception {
        // Keywords the dictionary does not know go to the store; at first the two keywords give
        // only one search keyword.
        UnknownKeywordStore unknownKeywordStore = new UnknownKeywordStore();
        keywordAnalysis.setUnknownKeywordStore(unknownKeywordStore);
        assertEquals(1, keywordAnalysis.makeSearchKeywords(new JSONArray("[\"체포\",\"경찰 영장\"]")).length);

        // Running the add service's work once, not as a thread, makes the stored syllables
        // dictionary words with codes starting SD, after which the same keywords give three search
        // keywords.
        new UnknownKeywordAddService(unknownKeywordStore).work();

        for (String syllable : new String[]{"체포", "영장", "경찰영장"}) {
            String code = WordDictionary.getInstance().getSyllable(syllable).getDictionaryWords()[0].getWordCode();
            assertTrue(code.startsWith("SD"), code);
        }
        assertEquals(3, keywordAnalysis.makeSearchKeywords(new JSONArray("[\"체포\",\"경찰 영장\"]")).length);
    }

    @Test
    void spacedKeywordAtTheEndOfTheWords() throws Exception {
        // A document whose words are W03, W01 and W02 in that order, so the spaced keyword's words
        // come last.
        KeywordAnalysis unit = TestEngine.unitAnalysis("u1", "W03", "W01", "W02");

        assertEquals(Set.of("u1"), TestEngine.search(unit, "[\"경찰 수사\"]", "unit"));
    }

    @Test
    void hashtagsFindTagsAndClassifyCodes() throws Exception {
        // A single # searches tags and a double # searches classify codes.
        assertEquals(Set.of("d01", "d04"), search("[\"#속보\"]"));
        assertEquals(Set.of("d01", "d04"), search("[\"##CRIME\"]"));
        assertEquals(Set.of("d02", "d04"), search("[\"#화재안전\"]"));

        // ##CRIME expands to the codes under CRIME first and then CRIME itself, in this order.
        Hashtag[] tags = SearchHashtagFactory.newSearchHashtag(HashtagSearchType.CLASSIFY).getTags("##CRIME");
        assertEquals("#CRIME_FRAUD,#CRIME_VIOLENT,#CRIME", String.join(",", java.util.Arrays.stream(tags).map(Hashtag::getText).toArray(String[]::new)));
        // The classify search finds nothing for a single-# text, while the tag search returns it
        // as it stands.
        assertEquals(0, SearchHashtagFactory.newSearchHashtag(HashtagSearchType.CLASSIFY).getTags("#속보").length);
        assertEquals("#속보", SearchHashtagFactory.newSearchHashtag(HashtagSearchType.TAG).getTags("#속보")[0].getText());
    }

    @Test
    void filtersAndTimeBounds() throws Exception {
        // A flat in_filters list keeps documents with any of its words, a nested list needs all of
        // them, and out_filters drop documents with the word.
        assertEquals(Set.of("d01", "d03"), search("[{\"keyword\":\"경찰\",\"in_filters\":[\"현장\"]}]"));
        assertEquals(Set.of("d04"), search("[{\"keyword\":\"경찰\",\"out_filters\":[\"현장\"]}]"));
        assertEquals(Set.of("d01", "d03", "d04"), search("[{\"keyword\":\"경찰\",\"in_filters\":[\"현장\",\"검찰\"]}]"));
        assertEquals(Set.of("d01"), search("[{\"keyword\":\"경찰\",\"in_filters\":[[\"사건\",\"현장\"]]}]"));
        assertEquals(Set.of("d04"), search("[{\"keyword\":\"경찰\",\"in_filters\":[\"#속보\"],\"out_filters\":[\"서울\"]}]"));
        // An unknown filter word finds nothing; below, start_time and end_time lie 14 hours apart
        // in epoch milliseconds and keep d03 but not d01.
        assertEquals(Set.of(), search("[{\"keyword\":\"경찰\",\"in_filters\":[\"없는말\"]}]"));
        // d01 09:00, d03 18:00 on 20240105
        assertEquals(Set.of("d03"), search("[{\"keyword\":\"경찰\",\"start_time\":1704448800000,\"end_time\":1704499200000}]"));
    }

    @Test
    void stopWordsOfTheCategoryAndTheRequestAreLeftOut() throws Exception {
        // Default answers leave out 오늘, and 서울 drops out only once the request lists it in
        // stopwords.
        assertTrue(keywordAnalysis.stopwordSet.contains("W10"));
        String request = "{\"start_ymd\":\"20240105\",\"end_ymd\":\"20240106\",\"media\":[\"news\",\"blog\"],\"keywords\":[\"경찰\"],\"time_out\":10000,\"modules\":[\"TF_WORD\"]";

        String words = new JSONObject(TestEngine.http("POST", "/keyword/v1/sync/analysis", request + "}")).toString();
        assertFalse(words.contains("오늘"));
        assertTrue(words.contains("서울"));
        words = new JSONObject(TestEngine.http("POST", "/keyword/v1/sync/analysis", request + ",\"stopwords\":[\"서울\"]}")).toString();
        assertFalse(words.contains("서울"));
    }
}
