// Stand-in for the shop's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers each path the app calls with the JSON in the data file of that path (stubs/server/data,
// "/goods/detail" -> data/goods/detail.json), serves a plain placeholder picture for every path under
// /img/, and answers 404 to any other path. It keeps the requests it was sent, so that a test can
// read what the app asked for.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StandInServer {
    /** The port of the string resource baseurl. */
    public static final int PORT = 8765;
    private static StandInServer running;

    private final HttpServer http;
    private final File data;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();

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

    /** Forgets the requests and the answers set by answer(). */
    public void reset() {
        requests.clear();
        answers.clear();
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
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", picture(path));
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
