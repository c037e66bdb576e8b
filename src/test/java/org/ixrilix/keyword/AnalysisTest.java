/*
 * Exercises keyword analysis end to end on the shared engine from TestEngine, mostly by posting
 * JSON to the REST endpoints and reading each module's part of the answer, and also by driving
 * counting modules and KeywordAnalysis directly through callbacks. REST requests start from
 * REQUEST, a body over 20240105-20240106, news and blog and the keyword 경찰, closed by a modules
 * array. Assertions check word sets, top words, counts, trend buckets and the empty answers of
 * analyses that cannot run.
 */
package org.ixrilix.keyword;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.keyword.embedding.EmbeddingPreprocessing;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.rest.v1.SyncAnalysisController;
import org.ixrilix.keyword.selector.WordSelector;
import org.ixrilix.keyword.selector.WordSelectorFactory;
import org.ixrilix.keyword.sna.SnaLiteCreate;
import org.ixrilix.keyword.tf.ClassifyTargetCountCreate;
import org.ixrilix.keyword.tf.TermFrequencyWordCreate;
import org.ixrilix.keyword.tf.TfWordSimple;
import org.ixrilix.keyword.tf.contents.ChannelGroupHas;
import org.ixrilix.keyword.tf.data.TfArrayStatus;
import org.ixrilix.keyword.tfidf.TfidfWordCreate;
import org.ixrilix.keyword.trend.TrendTimes;
import org.ixrilix.keyword.trend.TrendTimesMaker;
import org.ixrilix.ml.MlModuleServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J2, J3, J4: analyses over REST and from Java callers, each module's result.
 */
class AnalysisTest {

    /**
     * The text stops right after "modules": so each call appends a JSON array of module names or
     * objects and then the closing brace.
     */
    private static final String REQUEST = "{\"start_ymd\":\"20240105\",\"end_ymd\":\"20240106\",\"media\":[\"news\",\"blog\"],\"keywords\":[\"경찰\"],\"time_out\":10000,\"modules\":";

    private static KeywordAnalysis keywordAnalysis;

    @BeforeAll
    static void start() throws Exception {
        keywordAnalysis = TestEngine.start();
    }

    /**
     * Posts REQUEST with the given modules to the sync endpoint and parses the whole answer, keyed
     * by module name.
     */
    private static JSONObject sync(String modules) throws Exception {
        return new JSONObject(TestEngine.http("POST", "/keyword/v1/sync/analysis", REQUEST + modules + "}"));
    }

    /**
     * Collects the syllable of each word object, so word lists are compared as sets whatever their
     * order.
     */
    private static Set<String> words(JSONArray array) {
        Set<String> words = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            words.add(array.getJSONObject(i).getString("syllable"));
        }
        return words;
    }

    @Test
    void asyncAnalysisMessagesArePolledById() throws Exception {
        // The async endpoint answers only with a message id, which is then polled as plain text on
        // the message endpoint.
        String id = TestEngine.http("POST", "/keyword/analysis", REQUEST + "[\"TF_WORD\",\"TF_CLASSIFY\"]}");

        JSONObject answer = new JSONObject();
        // The lambda cannot assign a local, so the latest poll answer is kept inside answer; a
        // failed request counts as not ended and polling goes on until await's deadline.
        TestEngine.await(() -> {
            try {
                answer.put("last", new JSONObject(TestEngine.http("POST", "/keyword/message", id)));
                return answer.getJSONObject("last").getBoolean("end");
            } catch (Exception e) {
                return false;
            }
        });
        JSONArray messages = answer.getJSONObject("last").getJSONArray("messages");
        // One message per requested module, TF_WORD and TF_CLASSIFY.
        assertEquals(2, messages.length());
        assertTrue(messages.toString().contains("\"syllable\":\"수사\""));
    }

    @Test
    void syncAnswerKeepsStringAndArrayMessages() throws Exception {
        JSONObject result = sync("[\"TF_SIMPLE\",{\"module\":\"TF_DATA_ARRAY\",\"data_key\":\"places\"}"
                + ",{\"module\":\"TF_CLASSIFY_TARGET\",\"source_codes\":\"CRIME_VIOLENT\",\"target_codes\":\"CRIME_VIOLENT,SAFETY_FIRE\"},\"SNA_LITE\"]");

        // TF_SIMPLE is text, not JSON: one "word,count" line per word, most frequent first, here
        // 수사 five times and 사건 four.
        assertTrue(result.getString("TF_SIMPLE").startsWith("수사,5\n사건,4\n"));
        // Whitespace is removed so the comparison does not depend on how the array is printed.
        assertEquals("[{\"count\":1,\"text\":\"서울\"},{\"count\":1,\"text\":\"종로\"}]", result.getJSONArray("TF_DATA_ARRAY").toString().replaceAll("\\s", ""));
        assertEquals(1, result.getJSONArray("TF_CLASSIFY_TARGET").length());
        // the row lacks SAFETY_FIRE and gets it with 0
        assertEquals(2, result.getJSONArray("TF_CLASSIFY_TARGET").getJSONObject(0).getJSONArray("classifies").length());
        assertEquals("수사", result.getJSONArray("SNA_LITE").getJSONObject(0).getString("source"));
    }

    @Test
    void restModulesCountTheFoundDocuments() throws Exception {
        // SNA_LITE is given as an object to carry group_percent, while the other modules go by
        // name alone.
        JSONObject result = sync("[\"TF_WORD\",\"TF_WORD_CONTENTS\",\"TF_CLASSIFY\",\"TF_CONTENTS\",\"TFIDF\",{\"module\":\"SNA_LITE\",\"group_percent\":0.5}]");

        JSONArray tfWords = result.getJSONObject("TF_WORD").getJSONArray("noun");
        // The nouns are ordered by count, so the first is 수사 with 5.
        assertEquals(Set.of("수사", "사건", "서울", "현장", "교통사고", "검찰"), words(tfWords));
        assertEquals("수사", tfWords.getJSONObject(0).getString("syllable"));
        assertEquals(5, tfWords.getJSONObject(0).getInt("count"));
        assertEquals(6, result.getJSONObject("TF_WORD_CONTENTS").getJSONArray("noun").length());
        // TF_CONTENTS counts documents: 3 in total, 2 of them from news.
        assertEquals(3, result.getJSONObject("TF_CONTENTS").getInt("total"));
        assertEquals(2, result.getJSONObject("TF_CONTENTS").getJSONObject("tf_channel").getInt("news"));
        assertEquals(3, result.getJSONObject("TF_CLASSIFY").getJSONArray("classifies").length());
        assertEquals("수사", result.getJSONObject("TFIDF").getJSONArray("noun").getJSONObject(0).getString("syllable"));
        assertTrue(result.getJSONObject("SNA_LITE").length() > 0);
    }

    @Test
    void tfidfModuleSelectorsPickTheWordsAndLeaveTheTrendsAsTheyAre() throws Exception {
        // Searching 화재 instead of 경찰 gives the documents whose nouns and verbs are compared below.
        String request = REQUEST.replace("경찰", "화재");
        JSONObject nouns = new JSONObject(TestEngine.http("POST", "/keyword/v1/sync/analysis", request + "[\"TFIDF\"]}"));
        String selectors = "[{'type':'WORD_CLASS','value':'VERB','id':'verb'},{'type':'WORD_CLASS','value':'NOUN','id':'noun'}]";
        // The body is built by parsing the prefix with an empty modules array and replacing it, so
        // the selectors travel as one string value inside the TFIDF module object.
        JSONObject both = new JSONObject(TestEngine.http("POST", "/keyword/v1/sync/analysis", new JSONObject(request + "[]}")
                .put("modules", new JSONArray().put(new JSONObject().put("module", "TFIDF").put("selectors", selectors))).toString())).getJSONObject("TFIDF");

        assertEquals(Set.of("달리다"), words(both.getJSONArray("verb")));
        // Adding a verb selector leaves the noun list identical to the one from a plain TFIDF
        // request.
        assertEquals(nouns.getJSONObject("TFIDF").getJSONArray("noun").toString(), both.getJSONArray("noun").toString());
    }

    @Test
    void trendBucketsFollowTheDocumentsHours() throws Exception {
        // 현장 is in d01 (09:00, once) and d03 (18:00, title and body) of 20240105; a one-day range
        // gives 24 hourly buckets
        JSONObject tfWord = new JSONObject(TestEngine.http("POST", "/keyword/v1/sync/analysis",
                REQUEST.replace("20240106", "20240105") + "[\"TF_WORD\"]}")).getJSONObject("TF_WORD");

        // Narrowing the range to one day gives 24 hourly bucket starts.
        assertEquals(24, tfWord.getJSONArray("trend_times").length());
        // Each noun is turned back into a JSONObject to find 현장 among the words.
        JSONObject word = tfWord.getJSONArray("noun").toList().stream().map(w -> new JSONObject((Map<?, ?>) w))
                .filter(w -> w.getString("syllable").equals("현장")).findFirst().orElseThrow();
        // The bucket index is the hour, so 9 and 18 hold the two documents and the word count adds
        // them, 1 + 2 = 3.
        assertEquals(1, word.getJSONArray("trend").getInt(9));
        assertEquals(2, word.getJSONArray("trend").getInt(18));
        assertEquals(3, word.getInt("count"));
    }

    @Test
    void trendTimesStartAtTheRangeStart() {
        // Ranges start at local midnights in the system time zone, so bucket starts can be
        // compared as exact epoch milliseconds.
        long hour = 3600000L;
        long start = LocalDate.of(2024, 1, 5).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        TrendTimesMaker maker = TrendTimesMaker.getInstance();

        // 40 hours in 24 buckets, 7 whole days, and today by the hour up to now
        assertTrue(maker.getTimesGap(TrendTimes.Type.TERM24, start, start + 40 * hour).getTrendTimes()[0] <= start);
        // DAY_REAL over seven whole days begins exactly at the range start, and DAY over today
        // begins at today's midnight.
        assertEquals(start, maker.getTimesGap(TrendTimes.Type.DAY_REAL, start, start + 7 * 24 * hour).getTrendTimes()[0]);
        assertEquals(today, maker.getTimesGap(TrendTimes.Type.DAY, today, today + 24 * hour).getTrendTimes()[0]);
    }

    @Test
    void analysesThatCannotRunEndEmpty() throws Exception {
        // An unknown medium, an unknown keyword, and 검찰 held to 20240105 alone each find nothing,
        // so the whole answer is an empty object.
        assertEquals("{}", TestEngine.http("POST", "/keyword/v1/sync/analysis", REQUEST.replace("\"news\",\"blog\"", "\"none\"") + "[\"TF_WORD\"]}"));
        assertEquals("{}", TestEngine.http("POST", "/keyword/v1/sync/analysis", REQUEST.replace("경찰", "없는말") + "[\"TF_WORD\"]}"));
        assertEquals("{}", TestEngine.http("POST", "/keyword/v1/sync/analysis", REQUEST.replace("경찰", "검찰").replace("20240106", "20240105") + "[\"TF_WORD\"]}").replaceAll("\\s", ""));
        // A KeywordAnalysis built here without selectors ends TF_WORD with no message at all.
        KeywordAnalysis noSelectors = TestEngine.unitAnalysis("u1", "W01");
        assertEquals(0, TestEngine.analyze(noSelectors, "[\"경찰\"]", new KeywordAnalysis.Module[]{KeywordAnalysis.Module.TF_WORD}, null, "unit").length());

        // Given no parameters, TF_CLASSIFY_TARGET and TF_DATA_ARRAY answer with the strings "{}"
        // and "[]", while TF_WORD in the same request still gives its words.
        JSONObject result = sync("[\"TF_CLASSIFY_TARGET\",\"TF_DATA_ARRAY\",\"TF_WORD\"]");
        assertEquals("{}", result.getString("TF_CLASSIFY_TARGET"));
        assertEquals("[]", result.getString("TF_DATA_ARRAY"));
        assertEquals("수사", result.getJSONObject("TF_WORD").getJSONArray("noun").getJSONObject(0).getString("syllable"));
    }

    /**
     * starts a counting module with the end callback given, and waits for the object it ends with
     */
    private static Object end(Consumer<ObjectCallback> start) throws Exception {
        // The callback completes the future with whatever object the module ends with; no end
        // within 10 seconds throws a TimeoutException and fails the test.
        CompletableFuture<Object> result = new CompletableFuture<>();
        start.accept(result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    void countingModulesCalledDirectlyEndWithTheirCounts() throws Exception {
        WordSelector[] nouns = {WordSelectorFactory.newSelector("WORD_CLASS", "NOUN")};
        // One search result list holding a single document with the nouns W01 and W02.
        List<IndexData[]> one = List.<IndexData[]>of(new IndexData[]{TestEngine.indexData("c1", "W01", "W02")});

        // no setTrend: counted without trend
        TfidfWordCreate tfidf = (TfidfWordCreate) end(callback -> {
            TfidfWordCreate create = new TfidfWordCreate(one, nouns);
            create.setEndCallback(callback);
            create.createStart();
        });
        // The first map holds a TF-IDF entry for both nouns of the document.
        assertEquals(2, tfidf.getStmtTfidfWordMaps()[0].size());

        // an empty search list ends each module with nothing counted
        List<IndexData[]> empty = List.of();
        // TfWordSimple ends with an empty map itself, while the other modules end with themselves
        // and are read through their getters.
        assertEquals(Map.of(), end(callback -> {
            TfWordSimple create = new TfWordSimple(empty);
            create.setEndCallback(callback);
            create.createStart();
        }));
        assertEquals(Map.of(), ((TfArrayStatus) end(callback -> {
            TfArrayStatus create = new TfArrayStatus(empty, "places");
            create.setEndCallback(callback);
            create.startStatus();
        })).getDataMap());
        assertEquals(Map.of(), ((TfidfWordCreate) end(callback -> {
            TfidfWordCreate create = new TfidfWordCreate(empty, nouns);
            create.setEndCallback(callback);
            create.createStart();
        })).getStmtTfidfWordMaps()[0]);
        assertEquals(Map.of(), ((TermFrequencyWordCreate) end(callback -> {
            TermFrequencyWordCreate create = new TermFrequencyWordCreate(empty, nouns);
            create.setEndCallback(callback);
            create.createStart();
        })).getStmtTermFrequencyWordMaps()[0]);
        assertEquals(0, ((SnaLiteCreate) end(callback -> {
            SnaLiteCreate create = new SnaLiteCreate(empty);
            create.setEndCallback(callback);
            create.createStart();
        })).getSnaLites().length);
        // EmbeddingPreprocessing ends with an empty string when there are no documents.
        assertEquals("", end(callback -> {
            EmbeddingPreprocessing create = new EmbeddingPreprocessing(empty);
            create.setEndCallback(callback);
            create.createData();
        }));
        ClassifyTargetCountCreate classifyTarget = (ClassifyTargetCountCreate) end(callback -> {
            ClassifyTargetCountCreate create = new ClassifyTargetCountCreate(empty, new HashSet<>(Set.of("CRIME")), Set.of("SAFETY_FIRE"));
            create.setEndCallback(callback);
            create.createStart();
        });
        // After setPadding the lookup below finds SAFETY_FIRE under CRIME with count 0, though no
        // document was counted.
        classifyTarget.setPadding();
        assertEquals(0, classifyTarget.getStmtMap().get("CRIME").get("SAFETY_FIRE").getCount());
    }

    @Test
    void syncAnalysisPastItsTimeOutLeavesTheRequestThreadAlone() throws Exception {
        // the request thread gives up at once; the analysis ends meanwhile and must not interrupt it
        new SyncAnalysisController().analysis(REQUEST.replace("10000", "0") + "[\"TF_WORD\"]}");
        // The sleep keeps this thread busy while the analysis ends behind it; an interrupt during
        // it would throw and fail the test.
        Thread.sleep(1000);
    }

    @Test
    void snaAndLdaResultsComeBackFromTheMlModules() throws Exception {
        // The ML module server is up only for the first request; after stop, SNA and LDA answer
        // with the string "{}".
        MlModuleServer server = new MlModuleServer(15000);
        server.start();
        try {
            JSONObject result = sync("[{\"module\":\"SNA\",\"count\":2},\"LDA\"]");
            // count 2 gives two SNA entries, and LDA's first entry is 수사 with count 5.
            assertEquals(2, result.getJSONArray("SNA").length());
            assertEquals("{\"count\":5,\"word\":\"수사\"}", result.getJSONArray("LDA").getJSONObject(0).toString());
        } finally {
            server.stop();
        }

        JSONObject result = sync("[\"SNA\",\"LDA\"]");
        assertEquals("{}", result.getString("SNA"));
        assertEquals("{}", result.getString("LDA"));
    }

    @Test
    void javaCallersGiveTypedProperties() throws Exception {
        // An inline channel group with id press that takes both news and blog, so its counts cover
        // every document found.
        ChannelGroupHas press = new ChannelGroupHas() {
            public String getId() {
                return "press";
            }

            public boolean hasChannel(String channel) {
                return channel.equals("news") || channel.equals("blog");
            }
        };
        Map<KeywordAnalysis.Module, Properties> moduleProperties = new HashMap<>();
        Properties group = new Properties();
        // Java callers put typed objects in the Properties, such as group arrays, Word objects and
        // string arrays, instead of JSON text.
        group.put("channel_groups", new ChannelGroupHas[]{press});
        group.put("title_word", WordDictionary.getInstance().getWord("W01"));
        group.put("classify_codes", new String[]{"CRIME_VIOLENT"});
        moduleProperties.put(KeywordAnalysis.Module.TF_CONTENTS_GROUP, group);
        Properties scope = new Properties();
        // Limits TF_WORD_CONTENTS to the TITLE scope with word W04, which narrows its nouns to 서울,
        // 사건 and 수사.
        scope.put("scope", StatusScope.TITLE);
        scope.put("scope_words", new Word[]{WordDictionary.getInstance().getWord("W04")});
        moduleProperties.put(KeywordAnalysis.Module.TF_WORD_CONTENTS, scope);

        JSONObject result = TestEngine.analyze(keywordAnalysis, "[\"경찰\"]",
                new KeywordAnalysis.Module[]{KeywordAnalysis.Module.TF_WORD_CONTENTS, KeywordAnalysis.Module.TF_CONTENTS_GROUP}, moduleProperties, "news", "blog");

        JSONObject contentsGroup = result.getJSONObject("TF_CONTENTS_GROUP");
        // All 3 documents fall under press; title_tf counts 1 for the title word W01 and
        // classify_tf counts 1 for CRIME_VIOLENT.
        assertEquals(3, contentsGroup.getJSONObject("tf_channel").getInt("press"));
        assertEquals(1, contentsGroup.getJSONObject("title_tf").getInt("press"));
        assertEquals(1, contentsGroup.getJSONObject("classify_tf").getJSONArray("press").getInt(0));
        assertEquals(Set.of("서울", "사건", "수사"), words(result.getJSONObject("TF_WORD_CONTENTS").getJSONArray("noun")));
    }
}
