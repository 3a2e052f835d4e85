// Stand-in for the shop's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers each path the app calls with the JSON in the data file of that path (stubs/server/data,
// "/goods/detail" -> data/goods/detail.json), serves a plain placeholder picture for every path under
// /img/ and the stand-in pages under data/bz/ (the help, promoter and invite pages, which the app
// loads from the backend's host without its port), and answers 404 to any other path (500 to one a
// test has made fail, as a backend that is down does). It keeps the requests it was sent, so that a
// test can read what the app asked for.
// It also stands in for Qiniu's upload servers: a multipart form upload (token, key, file) posted to
// "/" is kept and answered with the key and the file's Qiniu hash (its "etag"); a kept file is served
// back by its key, as the picture hosts do. The test JVM's http proxy setting sends those hosts'
// requests here, on port 80 (see the README).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StandInServer {
    /** The port of the string resource baseurl. */
    public static final int PORT = 8765;
    /** The port of Qiniu's upload hosts and of the picture hosts (plain http). */
    public static final int UPLOAD_PORT = 80;
    private static StandInServer running;

    private final HttpServer http;
    private final HttpServer uploads;
    private final Map<String, byte[]> kept = new ConcurrentHashMap<>();
    private final File data;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    /** One request as the app sent it. */
    public static class Request {
        public final String method, path, query, body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }

        /** A parameter of the query string or of a form body, decoded; null when absent. */
        public String param(String name) {
            for (String part : (query + "&" + body).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).equals(name)) {
                    try {
                        return URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                    } catch (Exception e) {
                        return part.substring(eq + 1);
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    private StandInServer(int port, File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        uploads = HttpServer.create(new InetSocketAddress("127.0.0.1", UPLOAD_PORT), 0);
        uploads.createContext("/", this::handle);
        uploads.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        uploads.start();
    }

    /** The files uploaded so far, by key. */
    public Map<String, byte[]> uploaded() {
        return kept;
    }

    /** Starts the server once for this JVM, on PORT, with the data beside this file. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer(PORT, new File(System.getProperty("standin.data", "stubs/server/data")));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    public List<Request> requests() {
        return requests;
    }

    /** The requests sent to a path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Answers path with json instead of its data file, until reset(). */
    public void answer(String path, String json) {
        answers.put(path, json);
    }

    /** Answers path with a server error instead of its data, until reset(). */
    public void fail(String path) {
        failing.add(path);
    }

    /** Forgets the requests and the answers set by answer() and fail(). */
    public void reset() {
        requests.clear();
        kept.clear();
        answers.clear();
        failing.clear();
    }

    private static String normal(String path) {
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.replace("//", "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = normal(ex.getRequestURI().getPath());
        byte[] in = readAll(ex.getRequestBody());
        requests.add(new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                new String(in, StandardCharsets.UTF_8)));
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (path.equals("/") && type != null && type.startsWith("multipart/form-data")) {
            upload(ex, type, in);
            return;
        }
        if (kept.containsKey(path.substring(1))) {
            send(ex, 200, "image/jpeg", kept.get(path.substring(1)));
            return;
        }
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", picture(path));
            return;
        }
        File page = new File(data, path);
        if (path.endsWith(".html") && page.isFile() && page.getCanonicalPath().startsWith(data.getCanonicalPath())) {
            send(ex, 200, "text/html;charset=UTF-8", Files.readAllBytes(page.toPath()));
            return;
        }
        if (failing.contains(path)) {
            send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = answers.get(path);
        File file = new File(data, path + ".json");
        if (json == null && file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
            json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        if (json == null) {
            send(ex, 404, "text/plain", ("no data for " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Qiniu's form upload: keeps the file under its key (its hash when no key is given). */
    private void upload(HttpExchange ex, String type, byte[] in) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, byte[]> fields = new HashMap<>();
        String body = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            fields.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        byte[] file = fields.get("file");
        if (file == null || fields.get("token") == null) {
            send(ex, 400, "application/json", "{\"error\":\"file or token missing\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String hash = etag(file);
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash;
        kept.put(key, file);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(ex, 200, "application/json", ("{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu's hash of a file: SHA-1 of it (or of its 4 MB blocks' SHA-1s), prefixed, URL-safe Base64. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix;
            if (data.length <= block) {
                digest = sha1.digest(data);
                prefix = 0x16;
            } else {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int at = 0; at < data.length; at += block) {
                    all.write(java.security.MessageDigest.getInstance("SHA-1")
                            .digest(java.util.Arrays.copyOfRange(data, at, Math.min(data.length, at + block))));
                }
                digest = sha1.digest(all.toByteArray());
                prefix = (byte) 0x96;
            }
            byte[] out = new byte[digest.length + 1];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return java.util.Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid square, its colour taken from the path, so that different pictures look different. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
