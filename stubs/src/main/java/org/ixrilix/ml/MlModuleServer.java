package org.ixrilix.ml;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * Stand-in for the outside ML services of the SNA and LDA modules, on one small HTTP server.
 * Each request ({"id", "contents": lines of words, "count", "url"}) is answered {"message":"OK"};
 * then {"id", "message"} is posted to the request's url, computed from its contents:
 * SNA: the most co-occurring word pairs of a line, at most count (default 50);
 * LDA: the ten most frequent words.
 * Start: mvn -B exec:java -Dexec.mainClass=org.ixrilix.ml.MlModuleServer [-Dexec.args=port]
 * </pre>
 */
public class MlModuleServer {

    private final HttpServer server;

    public MlModuleServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/keyword/module/sna", exchange -> receive(exchange, true));
        server.createContext("/keyword/module/lda", exchange -> receive(exchange, false));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new MlModuleServer(args.length > 0 ? Integer.parseInt(args[0]) : 5000).start();
    }

    private void receive(HttpExchange exchange, boolean isSna) throws java.io.IOException {
        JSONObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        byte[] reply = "{\"message\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }

        new Thread(() -> {
            String[] lines = request.getString("contents").split("\n");
            JSONArray result = isSna ? coOccurrence(lines, request.optInt("count", 50)) : frequency(lines, 10);
            JSONObject message = new JSONObject();
            message.put("id", request.getString("id"));
            message.put("message", result);
            post(request.getString("url"), message.toString());
        }).start();
    }

    private static JSONArray coOccurrence(String[] lines, int count) {
        Map<String, Integer> pairCountMap = new HashMap<>();
        for (String line : lines) {
            List<String> words = new ArrayList<>(new TreeSet<>(splitWords(line)));
            for (int i = 0; i < words.size(); i++) {
                for (int j = i + 1; j < words.size(); j++) {
                    pairCountMap.merge(words.get(i) + " " + words.get(j), 1, Integer::sum);
                }
            }
        }
        JSONArray array = new JSONArray();
        for (Map.Entry<String, Integer> entry : top(pairCountMap, count)) {
            String[] pair = entry.getKey().split(" ");
            array.put(new JSONObject().put("source", pair[0]).put("target", pair[1]).put("count", entry.getValue()));
        }
        return array;
    }

    private static JSONArray frequency(String[] lines, int count) {
        Map<String, Integer> wordCountMap = new HashMap<>();
        for (String line : lines) {
            for (String word : splitWords(line)) {
                wordCountMap.merge(word, 1, Integer::sum);
            }
        }
        JSONArray array = new JSONArray();
        for (Map.Entry<String, Integer> entry : top(wordCountMap, count)) {
            array.put(new JSONObject().put("word", entry.getKey()).put("count", entry.getValue()));
        }
        return array;
    }

    private static List<String> splitWords(String line) {
        List<String> words = new ArrayList<>();
        for (String word : line.trim().split(" +")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * count desc, then key
     */
    private static List<Map.Entry<String, Integer>> top(Map<String, Integer> countMap, int count) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(countMap.entrySet());
        entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        return entries.subList(0, Math.min(count, entries.size()));
    }

    private static void post(String address, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            System.err.println("result post fail: " + address + ", " + e);
        }
    }
}
