/*
 * Stand-in for the app's own backend at http://api-host.example/ (RssApiService: "app.php" and
 * "handle/index.php"), which is not available here. It runs on this machine's loopback and does the work itself:
 *   GET  /app.php           the app defaults that AppDefault.convert reads, from files/settings.properties,
 *                           with the caller's address as IP;
 *   POST /handle/index.php  the files found in a posted web page ({"url": .., "file": its HTML}), parsed with jsoup;
 *   GET  /files/<name>      the files of the files/ folder beside this class (sample feeds, page, subtitles),
 *                           with "{base}" in them replaced by this server's base URL.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Binds an HttpServer to the loopback address and registers three path contexts, each of which
 * goes through answer so that the exchange is closed after its handler returns or throws. Handlers
 * reply through send, which sets the content type, a 200 status and the exact body length.
 * Requests run on a cached pool of daemon threads, so a running stub does not keep the JVM alive,
 * and stop halts it at once. The base URL is fixed from the bound port, so with port 0 it names
 * the port actually chosen, and the same value is written into the sample URL and into each served
 * file.
 */
public final class ApiStubServer {
    private final HttpServer server;
    private final String baseUrl;

    private ApiStubServer(HttpServer server) {
        this.server = server;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the server on 127.0.0.1 at the given port (0: any free port). */
    public static ApiStubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiStubServer stub = new ApiStubServer(http);
        http.createContext("/app.php", exchange -> stub.answer(exchange, stub::appDefaults));
        http.createContext("/handle/index.php", exchange -> stub.answer(exchange, stub::webContent));
        http.createContext("/files/", exchange -> stub.answer(exchange, stub::file));
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-stub");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return stub;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        try {
            handler.handle(exchange);
        } finally {
            exchange.close();
        }
    }

    private void appDefaults(HttpExchange exchange) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = ApiStubServer.class.getResourceAsStream("files/settings.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        JsonArray answer = new JsonArray();
        answer.add(single("announcement", settings.getProperty("announcement")));
        answer.add(single("sample_rss_url", URI.create(baseUrl).resolve(settings.getProperty("sample_rss_url")).toString()));
        answer.add(single("sample_rss_title", settings.getProperty("sample_rss_title")));
        answer.add(single("IP", exchange.getRemoteAddress().getAddress().getHostAddress()));
        answer.add(single("ADV_COUNT", settings.getProperty("ADV_COUNT")));
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject single(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private void webContent(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String url = request.get("url").getAsString();
        JsonArray files = new JsonArray();
        for (Map.Entry<String, String[]> found : findFiles(Jsoup.parse(request.get("file").getAsString(), url), url).entrySet()) {
            JsonObject file = new JsonObject();
            file.addProperty("name", found.getValue()[0]);
            file.addProperty("url", found.getKey());
            file.addProperty("type", found.getValue()[1]);
            file.addProperty("thumbnail", found.getValue()[2]);
            files.add(file);
        }
        JsonObject answer = new JsonObject();
        answer.add("files", files);
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The videos, feeds, YouTube videos and web links of a page, in page order, each URL once, by URL:
     * {name, type as RssItem.convertType knows it, thumbnail}.
     */
    private static Map<String, String[]> findFiles(Document page, String pageUrl) {
        Map<String, String[]> found = new LinkedHashMap<>();
        for (Element element : page.getAllElements()) {
            switch (element.tagName()) {
                case "video":
                    for (Element source : element.select("video[src], source[src]")) {
                        String src = source.absUrl("src");
                        add(found, pageUrl, src, src.endsWith(".m3u8") ? "application/x-mpegurl" : "video/mp4",
                                element.attr("title"), element.absUrl("poster"));
                    }
                    break;
                case "link":
                    if (element.attr("type").equals("application/rss+xml")) {
                        add(found, pageUrl, element.absUrl("href"), "application/rss+xml", element.attr("title"), "");
                    }
                    break;
                case "iframe":
                    if (element.absUrl("src").contains("youtube.com/")) {
                        add(found, pageUrl, element.absUrl("src"), "web/youtube", element.attr("title"), "");
                    }
                    break;
                case "a":
                    String href = element.absUrl("href");
                    Element image = element.selectFirst("img");
                    String name = element.attr("title").isEmpty() ? element.text() : element.attr("title");
                    add(found, pageUrl, href, linkType(href), name.isEmpty() && image != null ? image.attr("alt") : name,
                            image != null ? image.absUrl("src") : "");
                    break;
                default:
            }
        }
        return found;
    }

    private static String linkType(String url) {
        String path = url.split("[?#]")[0];
        if (url.contains("youtube.com/") || url.contains("youtu.be/")) return "web/youtube";
        if (path.endsWith(".xml") || path.endsWith(".rss")) return "application/rss+xml";
        if (path.endsWith(".m3u8")) return "application/x-mpegurl";
        if (path.endsWith(".mp4") || path.endsWith(".webm") || path.endsWith(".mkv")) return "video/mp4";
        return "web/html";
    }

    private static void add(Map<String, String[]> found, String pageUrl, String url, String type, String name, String thumbnail) {
        String withoutFragment = url.split("#")[0];
        if (!url.startsWith("http") || withoutFragment.equals(pageUrl) || found.containsKey(url)) return;
        String fileName = url.replaceAll("/+$", "");
        found.put(url, new String[] {name.trim().isEmpty() ? fileName.substring(fileName.lastIndexOf('/') + 1) : name.trim(),
                type, thumbnail});
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        InputStream in = ApiStubServer.class.getResourceAsStream("files/" + name);
        if (in == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (InputStream file = in) {
            byte[] buffer = new byte[8192];
            for (int read; (read = file.read(buffer)) > 0; ) content.write(buffer, 0, read);
        }
        String text = new String(content.toByteArray(), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        String type = name.endsWith(".xml") ? "application/rss+xml" : name.endsWith(".html") ? "text/html"
                : name.endsWith(".srt") ? "application/x-subrip" : name.endsWith(".vtt") ? "text/vtt" : "text/plain";
        send(exchange, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
