/* Stand-in for the app's backend (yimei_web), which can't be had: a small in-memory server on 127.0.0.1. */
package com.live.tobebeauty.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Answers the paths of net/CommonApi under /yimei_web/general/ and net/SecApi under /yimei_web/oss/ in the
 * shapes the entity classes read ({result, msg, data}). Data comes from stubs/server/seed.json and from what
 * the app sends, kept in memory. start() sets the system properties "tobebeauty.api" that net/Api reads and
 * "tobebeauty.update" that SettingActivity reads.
 */
public class BackendServer {
    public static final Gson GSON = new Gson();
    private static BackendServer running;

    public final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    public Map<String, List<Map<String, Object>>> db;
    /** Requests in arrival order: path and parameters, for checks of what the app sent. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final File uploads;
    public final int port;

    private BackendServer() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        port = http.getAddress().getPort();
        uploads = Files.createTempDirectory("uploads").toFile();
        http.createContext("/", this::handle);
        http.start();
        reset();
        // SecApi.upload: each file part is kept, the answer lists their URLs
        on("upload", p -> p.getOrDefault("files", "").isEmpty() ? fail("没有文件") : ok(new ArrayList<>(java.util.Arrays.asList(p.get("files").split(",")))));
        Routes.register(this);
    }

    /** Starts the server once per JVM and points the app at it. */
    public static synchronized BackendServer start() {
        try {
            if (running == null) running = new BackendServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("tobebeauty.api", running.base());
        System.setProperty("tobebeauty.update", running.base() + "general/check_update?versionCode=");
        return running;
    }

    public String base() {
        return "http://127.0.0.1:" + port + "/yimei_web/";
    }

    /** Back to the seed data. */
    public synchronized void reset() {
        try {
            String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
            db = GSON.fromJson(seed, new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        requests.clear();
    }

    public void on(String path, Function<Map<String, String>, Object> route) {
        routes.put(path, route);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/yimei_web/(general|oss)/", "");
        File kept = new File(uploads, path.replaceFirst("^files/", ""));
        if (path.startsWith("files/") && kept.isFile()) {
            // an uploaded file, served back at the URL the upload answered
            ex.sendResponseHeaders(200, kept.length());
            try (OutputStream os = ex.getResponseBody()) {
                Files.copy(kept.toPath(), os);
            }
            return;
        }
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) p.put("files", saveParts(body, type));
        else parse(new String(body, StandardCharsets.UTF_8), p);
        Object answer;
        synchronized (this) {
            Map<String, String> logged = new LinkedHashMap<>(p);
            logged.put("path", path);
            requests.add(logged);
            Function<Map<String, String>, Object> route = routes.get(path);
            answer = route == null ? null : route.apply(p);
        }
        // "@base/" in the seed data stands for this server's address
        byte[] out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).replace("@base/", base()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Keeps each uploaded file part and returns their URLs, comma-joined. */
    private String saveParts(byte[] body, String type) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<String> urls = new ArrayList<>();
        for (String part : text.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (head < 0 || name < 0) continue;
            String file = System.nanoTime() + "_" + part.substring(name + 10, part.indexOf('"', name + 10));
            byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Files.write(new File(uploads, file).toPath(), data);
            urls.add(base() + "oss/files/" + file);
        }
        return String.join(",", urls);
    }

    // ---- answers and the in-memory tables ----

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "success");
        m.put("msg", "");
        m.put("data", data);
        return m;
    }

    /** A success with no data and a message for the app to show. */
    static Map<String, Object> done(String msg) {
        Map<String, Object> m = ok(new ArrayList<>());
        m.put("msg", msg);
        return m;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "failure");
        m.put("msg", msg);
        return m;
    }

    public List<Map<String, Object>> table(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
        return table(table).stream().filter(test).collect(Collectors.toList());
    }

    public Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) if (String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
        return null;
    }

    /** Adds a row with a fresh id under idKey and returns it. */
    public Map<String, Object> insert(String table, String idKey, Map<String, ?> values) {
        int max = 0;
        for (Map<String, Object> row : table(table)) max = Math.max(max, Integer.parseInt(String.valueOf(row.get(idKey))));
        Map<String, Object> row = new LinkedHashMap<>(values);
        row.put(idKey, String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    /** Page of 10 rows; the app counts pages from 0. */
    public static <T> List<T> page(List<T> rows, String page) {
        int from = parseInt(page) * 10;
        return from < 0 || from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + 10)));
    }

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double num(Object o) {
        try {
            return Double.parseDouble(String.valueOf(o));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- collects: a user's kept goods, cases and articles (type "goods", "case", "article") ----

    boolean collected(Object user, String type, Object id) {
        return !where("collects", c -> String.valueOf(user).equals(c.get("user_id")) && type.equals(c.get("type")) && String.valueOf(id).equals(c.get("id"))).isEmpty();
    }

    void collect(Object user, String type, Object id) {
        if (!collected(user, type, id)) table("collects").add(row("user_id", user, "type", type, "id", id));
    }

    boolean uncollect(Object user, String type, Object id) {
        return table("collects").removeIf(c -> String.valueOf(user).equals(c.get("user_id")) && type.equals(c.get("type")) && String.valueOf(id).equals(c.get("id")));
    }
}
