/*
 * Starts the engine once per JVM: copies the test index and storage under target/test-data, runs
 * the engine's main, waits until the index is loaded, then hands out the shared KeywordAnalysis.
 * The other helpers turn callback-driven calls into blocking ones with latches or polling, build
 * one-document groups from test dictionary codes, and send requests to the REST server on the
 * local port.
 */
package org.ixrilix.keyword;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.engine.IxrilixEngine;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.search.ContentsGroup;
import org.ixrilix.keyword.search.ContentsIndexData;
import org.ixrilix.keyword.search.ContentsSearch;
import org.ixrilix.message.disposable.DisposableMessage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.FileSystemUtils;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the engine once for all tests, as the README start does, over the test settings and a
 * copy of the test index.
 */
public class TestEngine {

    /**
     * Group keys are built by crossing these days with the media; search drops keys whose getGroup
     * is null.
     */
    public static final String[] DAYS = {"20230101", "20240105", "20240106"};

    /**
     * Guarded by the synchronized start, so test classes that each call start share one engine.
     */
    private static boolean isStart = false;

    public static synchronized KeywordAnalysis start() throws Exception {
        if (!isStart) {
            // The test data is deleted and copied fresh, so changes made while running never reach
            // src/test/resources.
            FileSystemUtils.deleteRecursively(new File("target/test-data"));
            FileSystemUtils.copyRecursively(new File("src/test/resources/index"), new File("target/test-data/index"));
            FileSystemUtils.copyRecursively(new File("src/test/resources/storage"), new File("target/test-data/storage"));
            IxrilixEngine.main(new String[0]);
            // Waits up to await's 20 seconds for the index to be loaded before any test uses it.
            await(() -> ServiceKeywordAnalysis.getInstance().isIndexInit());
            isStart = true;
        }
        return ServiceKeywordAnalysis.getInstance().getKeywordAnalysis();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms; past 20 seconds assertTrue fails the calling test with the message.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in time");
            Thread.sleep(100);
        }
    }

    /**
     * runs an analysis over 20240105-20240106 and the media, as a Java caller
     * @return module type to its message, empty when the analysis ends with no message
     */
    public static JSONObject analyze(KeywordAnalysis keywordAnalysis, String keywordsJson, KeywordAnalysis.Module[] modules, Map<KeywordAnalysis.Module, Properties> moduleProperties, String... media) throws Exception {
        // Filled on the callback thread; each message's type becomes a key, so a later message of
        // the same type overwrites an earlier one.
        JSONObject result = new JSONObject();
        CountDownLatch latch = new CountDownLatch(1);
        // Parsed in the default time zone; adding two days of 86,400,000 ms puts the end at the
        // close of 20240106.
        long startTime = new SimpleDateFormat("yyyyMMdd").parse("20240105").getTime();
        keywordAnalysis.keywordAnalysis(startTime, startTime + 2 * 86400000L, System.currentTimeMillis(), keywordsJson, keysArray(media),
                modules, moduleProperties, null, obj -> {
                    // A null end object counts as no messages, so the result stays empty.
                    for (String message : obj == null ? new String[0] : ((DisposableMessage) obj).getMessages()) {
                        JSONObject messageObj = new JSONObject(message);
                        result.put(messageObj.getString("type"), messageObj.get("message"));
                    }
                    latch.countDown();
                });
        // Fails the test if the analysis does not end within 20 seconds.
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        return result;
    }

    /**
     * @return a group of a new KeywordAnalysis, keyed (20240105, unit), holding one applied
     * document of the words (codes of the test dictionary) in that order
     */
    public static KeywordAnalysis unitAnalysis(String id, String... wordCodes) throws Exception {
        KeywordAnalysis keywordAnalysis = new KeywordAnalysis();
        ContentsIndexData contentsIndexData = new ContentsIndexData();
        contentsIndexData.setType(ContentsIndexData.Type.ADD);
        contentsIndexData.setData(indexData(id, wordCodes));
        // The ADD change carries an IndexData as its data.
        keywordAnalysis.newGroup(new String[]{"20240105", "unit"}).addIndex(contentsIndexData);
        CountDownLatch latch = new CountDownLatch(1);
        // The latch opens when setIndex calls back, so the document is applied before the analysis
        // is returned.
        keywordAnalysis.setIndex(latch::countDown, 1);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return keywordAnalysis;
    }

    /**
     * @return a document of 20240105 09:00 holding the words (codes of the test dictionary) in that order
     */
    public static IndexData indexData(String id, String... wordCodes) throws Exception {
        JSONArray wordArray = new JSONArray();
        StringBuilder wordsValue = new StringBuilder();
        for (String wordCode : wordCodes) {
            String syllable = WordDictionary.getInstance().getDictionaryWord(wordCode, "KO").getSyllable();
            // Every word counts once in the body and never in the title.
            wordArray.put(new JSONObject().put("id", wordCode).put("text", syllable).put("title_count", 0).put("body_count", 1));
            // Syllables are joined by single spaces, so two words a and b give "a b".
            wordsValue.append(wordsValue.length() == 0 ? "" : " ").append(syllable);
        }
        // 2024010509 is parsed in the default time zone, which puts the document in the 09:00
        // hour; word and sentence positions stay empty.
        JSONObject line = new JSONObject().put("id", id).put("time", new SimpleDateFormat("yyyyMMddHH").parse("2024010509").getTime())
                .put("words_value", wordsValue.toString()).put("word_array", wordArray)
                .put("detail", new JSONObject().put("word_positions", new JSONArray()).put("sentence_positions", new JSONArray()));
        return IndexData.newIndexData(line);
    }

    public static String http(String method, String path, String body) throws Exception {
        // A body starting with "{" goes as application/json, anything else, such as a bare message
        // id, as text/plain; a null body sends none.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:18080" + path))
                .header("Content-Type", body != null && body.startsWith("{") ? "application/json" : "text/plain")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * @return the group keys of DAYS and the media
     */
    public static String[][] keysArray(String... media) {
        // One key per day and medium: entry i takes day i / media.length and medium i %
        // media.length, so for news and blog there are 6 keys and i = 3 gives {20240105, blog}.
        String[][] keysArray = new String[DAYS.length * media.length][];
        for (int i = 0; i < keysArray.length; i++) {
            keysArray[i] = new String[]{DAYS[i / media.length], media[i % media.length]};
        }
        return keysArray;
    }

    /**
     * @return ids of the documents the keywords find in the days and media, searched now (no cache)
     */
    public static Set<String> search(KeywordAnalysis keywordAnalysis, String keywordsJson, String... media) {
        Set<String> ids = new HashSet<>();
        // Keys without a loaded group are dropped, so only groups that exist are searched.
        ContentsGroup[] groups = java.util.Arrays.stream(keysArray(media)).map(keywordAnalysis::getGroup).filter(g -> g != null).toArray(ContentsGroup[]::new);
        CountDownLatch latch = new CountDownLatch(1);
        new ContentsSearch(groups, keywordAnalysis.makeSearchKeywords(new JSONArray(keywordsJson)), obj -> {
            for (IndexData[] array : ((ContentsSearch) obj).getSearchList()) {
                for (IndexData indexData : array) {
                    ids.add(indexData.getId());
                }
            }
            // The latch opens only after the found ids are collected on the callback thread.
            latch.countDown();
        }, 0L, Long.MAX_VALUE, Long.MAX_VALUE).search();
        try {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked because the method declares no exceptions.
            throw new RuntimeException(e);
        }
        return ids;
    }
}
