/*
 * Stand-in for the app's own backend at http://api-host.example/ (RssApiService: "app.php" and
 * "handle/index.php"), which is not available here. It runs on this machine's loopback (127.0.0.1)
 * and does the work itself:
 *   GET  /app.php           the app defaults (AppDefault.convert), read from files/settings.properties;
 *   POST /handle/index.php  the files found in a posted web page ({"url":..,"file": html}), parsed with jsoup;
 *   GET  /files/<name>      the files of the files/ folder beside this class (sample feeds, page, subtitles),
 *                           with "{base}" in text files replaced by this server's base URL.
 * Uses only the JDK (com.sun.net.httpserver), jsoup and gson. Java 8 language level.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class ApiStubServer {

    /** Placeholder in served text files (and settings values), replaced by {@link #baseUrl()}. */
    public static final String BASE_PLACEHOLDER = "{base}";

    /** Types as RssItem.convertType knows them. */
    static final String TYPE_VIDEO = "video/mp4";
    static final String TYPE_HLS = "application/x-mpegurl";
    static final String TYPE_RSS = "application/rss+xml";
    static final String TYPE_YOUTUBE = "web/youtube";
    static final String TYPE_WEB = "web/html";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String FILES_PREFIX = "/files/";
    private static final int MAX_BODY_BYTES = 16 * 1024 * 1024;
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");
    private static final Pattern YOUTUBE_ID = Pattern.compile("[A-Za-z0-9_-]{6,}");
    private static final Set<String> TEXT_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "xml", "rss", "html", "htm", "vtt", "srt", "txt", "properties", "json", "m3u8", "css", "js"));
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "mp4", "m4v", "webm", "mov", "mkv", "3gp"));

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private ApiStubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Starts the server on 127.0.0.1.
     * @param port the port, 0 for any free port
     */
    public static ApiStubServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        final AtomicInteger count = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stub-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        httpServer.setExecutor(executor);
        ApiStubServer stub = new ApiStubServer(httpServer, executor);
        httpServer.createContext("/", stub.new Router());
        httpServer.start();
        return stub;
    }

    /** "http://127.0.0.1:PORT/", the value to use in place of http://api-host.example/. */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        final ApiStubServer stub = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stub.stop();
            }
        }));
        System.out.println(stub.baseUrl());
        System.out.flush();
    }

    // ------------------------------------------------------------------ routing

    private final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getRawPath();
                String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
                if ("/app.php".equals(path)) {
                    if (!isGetOrHead(method)) {
                        methodNotAllowed(exchange, "GET, HEAD");
                    } else {
                        appDefaults(exchange);
                    }
                } else if ("/handle/index.php".equals(path)) {
                    if (!"POST".equals(method)) {
                        methodNotAllowed(exchange, "POST");
                    } else {
                        webContent(exchange);
                    }
                } else if (path != null && path.startsWith(FILES_PREFIX)) {
                    if (!isGetOrHead(method)) {
                        methodNotAllowed(exchange, "GET, HEAD");
                    } else {
                        file(exchange, path.substring(FILES_PREFIX.length()));
                    }
                } else {
                    notFound(exchange);
                }
            } catch (Exception e) {
                try {
                    send(exchange, 500, "text/plain; charset=utf-8",
                            ("Server error: " + e).getBytes(UTF8));
                } catch (Exception ignored) {
                    // headers already sent or connection gone
                }
            } finally {
                exchange.close();
            }
        }
    }

    // ------------------------------------------------------------------ GET /app.php

    private void appDefaults(HttpExchange exchange) throws IOException {
        Properties settings = loadSettings();
        String announcement = setting(settings, "announcement");
        String sampleUrl = absoluteOnServer(setting(settings, "sample_rss_url"));
        String sampleTitle = setting(settings, "sample_rss_title");
        String advCount = setting(settings, "ADV_COUNT").trim();
        try {
            advCount = Integer.toString(Integer.parseInt(advCount));
        } catch (NumberFormatException e) {
            send(exchange, 500, "text/plain; charset=utf-8",
                    ("settings.properties: ADV_COUNT must be a whole number, not '" + advCount + "'")
                            .getBytes(UTF8));
            return;
        }

        JsonArray answer = new JsonArray();
        answer.add(single("announcement", announcement));
        answer.add(single("sample_rss_url", sampleUrl));
        answer.add(single("sample_rss_title", sampleTitle));
        answer.add(single("IP", exchange.getRemoteAddress().getAddress().getHostAddress()));
        answer.add(single("ADV_COUNT", advCount));
        sendJson(exchange, answer);
    }

    private Properties loadSettings() throws IOException {
        Properties settings = new Properties();
        InputStream in = ApiStubServer.class.getResourceAsStream("files/settings.properties");
        if (in == null) {
            throw new IOException("files/settings.properties is missing beside ApiStubServer");
        }
        try {
            Reader reader = new InputStreamReader(in, UTF8);
            settings.load(reader);
        } finally {
            in.close();
        }
        return settings;
    }

    private String setting(Properties settings, String key) {
        String value = settings.getProperty(key, "");
        return value.replace(BASE_PLACEHOLDER, baseUrl);
    }

    /** An absolute http(s) URL stays; anything else is taken relative to this server's base URL. */
    private String absoluteOnServer(String url) {
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        try {
            URI uri = new URI(trimmed);
            if (uri.isAbsolute()) {
                return trimmed;
            }
            return URI.create(baseUrl).resolve(uri).toString();
        } catch (URISyntaxException e) {
            return baseUrl + (trimmed.startsWith("/") ? trimmed.substring(1) : trimmed);
        }
    }

    private static JsonObject single(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    // ------------------------------------------------------------------ POST /handle/index.php

    private void webContent(HttpExchange exchange) throws IOException {
        byte[] body = readBody(exchange.getRequestBody());
        if (body == null) {
            send(exchange, 413, "text/plain; charset=utf-8", "Request body too large".getBytes(UTF8));
            return;
        }
        JsonObject request;
        try {
            JsonElement element = gson.fromJson(new String(body, UTF8), JsonElement.class);
            if (element == null || !element.isJsonObject()) {
                throw new JsonParseException("not a JSON object");
            }
            request = element.getAsJsonObject();
        } catch (JsonParseException e) {
            sendError(exchange, 400, "Expected a JSON object {\"url\": ..., \"file\": ...}: " + e.getMessage());
            return;
        }
        String url = stringMember(request, "url");
        String html = stringMember(request, "file");

        Document page;
        if (!html.trim().isEmpty()) {
            page = Jsoup.parse(html, url);
        } else if (isHttp(url)) {
            // No HTML posted: read the page itself.
            try {
                page = Jsoup.connect(url).timeout(30000).get();
            } catch (IOException e) {
                sendError(exchange, 502, "Could not read " + url + ": " + e.getMessage());
                return;
            }
        } else {
            sendError(exchange, 400, "Neither \"file\" (the page's HTML) nor an http(s) \"url\" was given");
            return;
        }

        JsonArray files = new JsonArray();
        for (FoundFile found : findFiles(page, url)) {
            JsonObject file = new JsonObject();
            file.addProperty("name", found.name);
            file.addProperty("url", found.url);
            file.addProperty("type", found.type);
            file.addProperty("thumbnail", found.thumbnail);
            files.add(file);
        }
        JsonObject answer = new JsonObject();
        answer.add("files", files);
        sendJson(exchange, answer);
    }

    private static String stringMember(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return "";
        }
        return value.getAsString();
    }

    /** A file found in a page. */
    static final class FoundFile {
        String name;
        final String url;
        final String type;
        String thumbnail;

        FoundFile(String name, String url, String type, String thumbnail) {
            this.name = name;
            this.url = url;
            this.type = type;
            this.thumbnail = thumbnail;
        }
    }

    /**
     * The videos, feeds, YouTube videos and web links of a page, in page order, each URL once.
     * Relative URLs are resolved against the page's base URI.
     */
    static Iterable<FoundFile> findFiles(Document page, String pageUrl) {
        Map<String, FoundFile> found = new LinkedHashMap<String, FoundFile>();
        String pageKey = withoutFragment(pageUrl);
        for (Element element : page.getAllElements()) {
            String tag = element.tagName().toLowerCase(Locale.ROOT);
            if ("video".equals(tag)) {
                String thumbnail = element.absUrl("poster");
                String title = firstNonBlank(element.attr("title"), element.attr("aria-label"));
                if (!element.attr("src").trim().isEmpty()) {
                    String src = element.absUrl("src");
                    add(found, pageKey, src, videoType(src, element.attr("type")), title, thumbnail);
                }
                for (Element source : element.getElementsByTag("source")) {
                    String src = source.absUrl("src");
                    add(found, pageKey, src, videoType(src, source.attr("type")),
                            firstNonBlank(source.attr("title"), title), thumbnail);
                }
            } else if ("link".equals(tag)) {
                if (isFeedType(element.attr("type"))) {
                    add(found, pageKey, element.absUrl("href"), TYPE_RSS, element.attr("title"), "");
                }
            } else if ("iframe".equals(tag)) {
                String src = element.absUrl("src");
                if (youtubeId(src) != null) {
                    add(found, pageKey, src, TYPE_YOUTUBE, element.attr("title"), "");
                }
            } else if ("a".equals(tag)) {
                if (element.attr("href").trim().isEmpty()) {
                    continue;
                }
                String href = element.absUrl("href");
                String type = linkType(href, element.attr("type"));
                Element image = element.getElementsByTag("img").first();
                String thumbnail = image != null ? image.absUrl("src") : "";
                String name = firstNonBlank(element.attr("title"), element.text(),
                        image != null ? image.attr("alt") : "");
                add(found, pageKey, href, type, name, thumbnail);
            }
        }
        return found.values();
    }

    private static void add(Map<String, FoundFile> found, String pageKey, String url, String type,
                            String name, String thumbnail) {
        if (!isHttp(url)) {
            return; // empty, javascript:, mailto:, data: ...
        }
        String cleanUrl = url.trim();
        if (TYPE_YOUTUBE.equals(type)) {
            cleanUrl = "https://www.youtube.com/watch?v=" + youtubeId(cleanUrl);
        }
        String key = withoutFragment(cleanUrl);
        if (key.equals(pageKey)) {
            return; // a link to the page itself
        }
        String cleanThumbnail = isHttp(thumbnail) ? thumbnail.trim() : "";
        FoundFile existing = found.get(key);
        if (existing != null) {
            if (existing.thumbnail.isEmpty()) {
                existing.thumbnail = cleanThumbnail;
            }
            if (existing.name.isEmpty()) {
                existing.name = nameOf(name, cleanUrl, type);
            }
            return;
        }
        found.put(key, new FoundFile(nameOf(name, cleanUrl, type), cleanUrl, type, cleanThumbnail));
    }

    private static String nameOf(String given, String url, String type) {
        String name = given == null ? "" : given.replaceAll("\\s+", " ").trim();
        if (!name.isEmpty()) {
            return name;
        }
        if (TYPE_YOUTUBE.equals(type)) {
            return "YouTube " + youtubeId(url);
        }
        return fileName(url);
    }

    /** The last path segment, decoded; the host for a URL without one. */
    static String fileName(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getRawPath();
            if (path != null) {
                while (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                int slash = path.lastIndexOf('/');
                String last = path.substring(slash + 1);
                if (!last.isEmpty()) {
                    return URLDecoder.decode(last.replace("+", "%2B"), "UTF-8");
                }
            }
            return uri.getHost() != null ? uri.getHost() : url;
        } catch (URISyntaxException e) {
            return url;
        } catch (UnsupportedEncodingException e) {
            return url;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    private static String videoType(String url, String typeAttr) {
        String type = typeAttr.trim().toLowerCase(Locale.ROOT);
        if (type.equals("application/x-mpegurl") || type.equals("application/vnd.apple.mpegurl")
                || type.equals("audio/mpegurl") || type.equals("audio/x-mpegurl")
                || "m3u8".equals(extension(url))) {
            return TYPE_HLS;
        }
        return TYPE_VIDEO;
    }

    private static String linkType(String url, String typeAttr) {
        if (youtubeId(url) != null) {
            return TYPE_YOUTUBE;
        }
        String type = typeAttr.trim().toLowerCase(Locale.ROOT);
        if (isFeedType(type)) {
            return TYPE_RSS;
        }
        String extension = extension(url);
        if ("m3u8".equals(extension) || type.equals("application/x-mpegurl")
                || type.equals("application/vnd.apple.mpegurl")) {
            return TYPE_HLS;
        }
        if (VIDEO_EXTENSIONS.contains(extension) || type.startsWith("video/")) {
            return TYPE_VIDEO;
        }
        if ("xml".equals(extension) || "rss".equals(extension)) {
            return TYPE_RSS;
        }
        return TYPE_WEB;
    }

    private static boolean isFeedType(String type) {
        String t = type.trim().toLowerCase(Locale.ROOT);
        int semicolon = t.indexOf(';');
        if (semicolon >= 0) {
            t = t.substring(0, semicolon).trim();
        }
        return t.equals(TYPE_RSS);
    }

    /** The lower-case extension of the URL's path, "" when none. */
    static String extension(String url) {
        try {
            String path = new URI(url.trim()).getPath();
            if (path == null) {
                return "";
            }
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        } catch (URISyntaxException e) {
            return "";
        }
    }

    /** The video id of a YouTube watch, short, embed or /v/ URL; null for anything else. */
    static String youtubeId(String url) {
        URI uri;
        try {
            uri = new URI(url.trim());
        } catch (URISyntaxException e) {
            return null;
        }
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null ? "" : uri.getPath();
        String id = null;
        if (host.equals("youtu.be")) {
            id = path.startsWith("/") ? path.substring(1) : path;
        } else if (host.equals("youtube.com") || host.endsWith(".youtube.com")
                || host.equals("youtube-nocookie.com") || host.endsWith(".youtube-nocookie.com")) {
            if (path.equals("/watch")) {
                id = queryParameter(uri.getRawQuery(), "v");
            } else {
                for (String prefix : new String[] {"/embed/", "/v/", "/shorts/", "/live/"}) {
                    if (path.startsWith(prefix)) {
                        id = path.substring(prefix.length());
                    }
                }
            }
        }
        if (id == null) {
            return null;
        }
        int slash = id.indexOf('/');
        if (slash >= 0) {
            id = id.substring(0, slash);
        }
        return YOUTUBE_ID.matcher(id).matches() ? id : null;
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static boolean isHttp(String url) {
        if (url == null) {
            return false;
        }
        String u = url.trim().toLowerCase(Locale.ROOT);
        return (u.startsWith("http://") && u.length() > "http://".length())
                || (u.startsWith("https://") && u.length() > "https://".length());
    }

    private static String withoutFragment(String url) {
        if (url == null) {
            return "";
        }
        String u = url.trim();
        int hash = u.indexOf('#');
        return hash >= 0 ? u.substring(0, hash) : u;
    }

    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ GET /files/<name>

    private void file(HttpExchange exchange, String rawName) throws IOException {
        String name;
        try {
            name = URLDecoder.decode(rawName.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException e) {
            notFound(exchange);
            return;
        }
        if (!FILE_NAME.matcher(name).matches()) {
            notFound(exchange); // no sub folders, no "..", no hidden files
            return;
        }
        InputStream in = ApiStubServer.class.getResourceAsStream("files/" + name);
        if (in == null) {
            notFound(exchange);
            return;
        }
        byte[] content;
        try {
            content = readAll(in, Integer.MAX_VALUE);
        } finally {
            in.close();
        }
        String extension = extension("http://x/" + name);
        if (TEXT_EXTENSIONS.contains(extension)) {
            content = new String(content, UTF8).replace(BASE_PLACEHOLDER, baseUrl).getBytes(UTF8);
        }
        send(exchange, 200, contentType(extension), content);
    }

    static String contentType(String extension) {
        if ("xml".equals(extension) || "rss".equals(extension)) {
            return "application/rss+xml; charset=utf-8";
        } else if ("html".equals(extension) || "htm".equals(extension)) {
            return "text/html; charset=utf-8";
        } else if ("vtt".equals(extension)) {
            return "text/vtt; charset=utf-8";
        } else if ("srt".equals(extension)) {
            return "application/x-subrip; charset=utf-8";
        } else if ("m3u8".equals(extension)) {
            return "application/x-mpegurl; charset=utf-8";
        } else if ("json".equals(extension)) {
            return "application/json; charset=utf-8";
        } else if ("css".equals(extension)) {
            return "text/css; charset=utf-8";
        } else if ("js".equals(extension)) {
            return "application/javascript; charset=utf-8";
        } else if ("txt".equals(extension) || "properties".equals(extension)) {
            return "text/plain; charset=utf-8";
        } else if ("png".equals(extension)) {
            return "image/png";
        } else if ("jpg".equals(extension) || "jpeg".equals(extension)) {
            return "image/jpeg";
        } else if ("gif".equals(extension)) {
            return "image/gif";
        } else if ("webp".equals(extension)) {
            return "image/webp";
        } else if (VIDEO_EXTENSIONS.contains(extension)) {
            return "webm".equals(extension) ? "video/webm" : "video/mp4";
        }
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static boolean isGetOrHead(String method) {
        return "GET".equals(method) || "HEAD".equals(method);
    }

    private void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(UTF8));
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(error).getBytes(UTF8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8",
                ("Not found: " + exchange.getRequestURI().getRawPath()).getBytes(UTF8));
    }

    private static void methodNotAllowed(HttpExchange exchange, String allow) throws IOException {
        exchange.getResponseHeaders().set("Allow", allow);
        send(exchange, 405, "text/plain; charset=utf-8", ("Allowed: " + allow).getBytes(UTF8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** The whole body, or null when it is larger than MAX_BODY_BYTES. */
    private static byte[] readBody(InputStream in) throws IOException {
        try {
            return readAll(in, MAX_BODY_BYTES);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            if (out.size() + read > limit) {
                return null;
            }
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
