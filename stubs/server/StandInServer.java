package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own catalog server, which is not part of this project. It serves a few
 * made-up books from a data folder (books.json, covers/, audio/, parts/) on 127.0.0.1 and keeps
 * everything the app posts in memory until it stops.
 *
 * <h2>Protocol</h2>
 * The app's base URL is {@code http://127.0.0.1:<port>/api/} (default port {@link #DEFAULT_PORT}).
 * <ul>
 * <li>Commands: {@code GET <base><command>?<params>} for method 0 and
 * {@code POST <base><command>?<params>} with the JSON text as the request body (UTF-8) for
 * method 1. Params are BookCatalog's query strings as they are (values URL-encoded, UTF-8).
 * {@code updatev3gid} carries the sign-in token in the request header {@code X-GTOKEN}.</li>
 * <li>Every command reply is HTTP 200 with one JSON object whose {@code msg} is one that
 * ServerResponse decodes: ok, booklist, bookdetails, rbook, list, genrelist, ulists, ld, cl,
 * user, or error ({@code error_key} user_error or other_error, {@code message_key} the text). Any
 * other HTTP status means the request did not reach a command.</li>
 * <li>Lists are paged by {@code offset}/{@code limit} (default 0/40) and filtered by
 * {@code languages} (comma-separated ISO 639-1 codes such as {@code en,de}; absent = all).</li>
 * <li>Files: {@code /covers/<name>} (PNG) and {@code /audio/<name>} (MP3), with
 * {@code Range: bytes=} support (206, and 416 for a range past the end).</li>
 * <li>Paid books: {@code pay?sku=<drmId>} with the PayPal confirmation JSON as the body, and
 * {@code getpaid?sku=<drmId>}, answer {@code cl} with the metadata URL {@code /odm/<drmId>} only
 * for a book that was paid for, else error. The metadata has the shape of an OverDrive media
 * file: its AcquisitionUrl is {@code /license}, the store's licence server, which this stand-in
 * does not rebuild: it always refuses (403), so the parts under {@code /parts/} are never
 * served either (403).</li>
 * </ul>
 * Commands: startup, getrecs, newbooks, getretail, search, getbook, getbookdetails,
 * getretailbook, searchauthors, loadauthor, loadreader, getgenre, getgenres, getsimilar,
 * srchlsts, getlist, like, likeretail, star, unstar, lklst, setnm, postReview, rateReview,
 * postlist, postAnalytics, updatev3gid, pay, getpaid.
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8642;
    public static final String DEFAULT_DATA = "stubs/server/data";

    private static HttpServer http;
    private static volatile Catalog catalog;

    private StandInServer() {
    }

    /**
     * Starts the server with fresh state, stopping a running one first.
     *
     * @param port Port on 127.0.0.1, or 0 for any free port.
     * @param dataDir Folder holding books.json, covers/, audio/ and parts/.
     * @return The port it listens on.
     */
    public static synchronized int start(int port, File dataDir) throws IOException {
        stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        int bound = server.getAddress().getPort();
        try {
            catalog = new Catalog(dataDir, "http://127.0.0.1:" + bound + "/");
        } catch (org.json.JSONException e) {
            server.stop(0);
            throw new IOException("Bad data file in " + dataDir, e);
        }
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        http = server;
        return bound;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The error reports posted with postAnalytics since the start, as their JSON texts. */
    public static List<String> reports() {
        Catalog c = catalog;
        if (c == null)
            return new ArrayList<>();
        synchronized (c) {
            return new ArrayList<>(c.reports);
        }
    }

    /** How many likes the app sent for the book with this id since the start. */
    public static int likes(String id) {
        Catalog c = catalog;
        synchronized (c) {
            return c.likes.getOrDefault(id, 0);
        }
    }

    /** Whether the book with this id is starred on the server now. */
    public static boolean starred(String id) {
        Catalog c = catalog;
        synchronized (c) {
            return c.starred.contains(id);
        }
    }

    /** Usage: StandInServer [port] [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("Stand-in server: http://127.0.0.1:" + port + "/api/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        Catalog c = catalog;
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            String first = path.length > 1 ? path[1] : "";
            String name = path.length > 2 ? path[path.length - 1] : "";
            if ("api".equals(first) && path.length == 3) {
                String body = "POST".equals(ex.getRequestMethod())
                        ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
                JSONObject reply;
                synchronized (c) {
                    reply = c.command(name, params, body, ex.getRequestHeaders().getFirst("X-GTOKEN"));
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (("covers".equals(first) || "audio".equals(first)) && path.length == 3 && safe(name)) {
                sendFile(ex, new File(c.dataDir(), first + "/" + name));
            } else if ("odm".equals(first) && path.length == 3) {
                String xml;
                synchronized (c) {
                    xml = c.metadata(name);
                }
                if (xml == null)
                    send(ex, 403, "text/plain", "Not paid for".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            } else if ("license".equals(first) || "parts".equals(first)) {
                // A stand-in for a licence server always refuses.
                send(ex, 403, "text/plain", "No licence".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static boolean safe(String name) {
        return name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null)
            return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                params.put(pair.substring(0, Math.max(eq, 0)), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return params;
    }

    /** Sends a file, or the part a "Range: bytes=from-[to]" or "bytes=-suffix" header asks for. */
    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = file.getName().endsWith(".png") ? "image/png" : "audio/mpeg";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, data);
            return;
        }
        long from, to = data.length - 1;
        try {
            String[] r = range.substring(6).split(",")[0].split("-", 2);
            if (r[0].trim().isEmpty()) {
                from = Math.max(0, data.length - Long.parseLong(r[1].trim()));
            } else {
                from = Long.parseLong(r[0].trim());
                if (r.length > 1 && !r[1].trim().isEmpty())
                    to = Math.min(to, Long.parseLong(r[1].trim()));
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            send(ex, 200, type, data);
            return;
        }
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
