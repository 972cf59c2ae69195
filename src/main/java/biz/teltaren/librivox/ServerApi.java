/*
 * Sends a command to the catalog server, or serves a stored reply, and turns the reply text into a
 * ServerResponse2. A cache miss goes through exchange while the shared BookCatalog.requestLock is
 * held. Both fresh and cached text are then decoded the same way. Only fresh, decodable, non-error
 * replies are stored.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.util.Log;

import biz.teltaren.librivox.book.OverDriveCredentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The app's connection to its catalog server over HTTP: {@code GET <base><command>?<params>} for
 * method 0 and {@code POST} of the JSON body for method 1, with the base URL from the string
 * resource server_url. Replies are decoded by ServerResponse. The text of a cacheable reply is
 * kept in the ObjectCache under "/" + command (+ "?" + params when given) for an hour.
 */
class ServerApi implements ServerClient {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    static final long CACHE_TIMEOUT = 60 * 60 * 1000L;
    /**
     * The application context is kept rather than the catalog's own context.
     */
    final Context context;
    /**
     * The command is appended directly, with no separator added, so this must end where a command
     * name can begin.
     */
    final String baseUrl;

    ServerApi(BookCatalog catalog) {
        context = catalog.context.getApplicationContext();
        baseUrl = context.getString(R.string.server_url);
    }

    /**
     * Same as the full form, with no extra headers.
     */
    @Override
    public ServerResponse2 request(String command, String params, int method, String body, boolean cacheable) {
        return request(command, params, method, body, cacheable, Collections.<String, String>emptyMap());
    }

    @Override
    public ServerResponse2 request(String command, String params, int method, String body, boolean cacheable,
                                   Map<String, String> headers) {
        // Null or empty params add nothing. For example, command "getrecs" with params "a=1" gives
        // the key "/getrecs?a=1" and the URL baseUrl + "getrecs?a=1".
        String query = params == null || params.isEmpty() ? "" : "?" + params;
        String key = "/" + command + query;
        ObjectCache cache = new ObjectCache(context);
        // A key that is absent or not cacheable leaves text null, which means the reply is
        // fetched.
        String text = cacheable && cache.contains(key) ? (String) cache.getObject(key) : null;
        boolean fresh = text == null;
        if (fresh) {
            // The lock is acquired before the try, so the finally releases only a permit that was
            // taken. The wait ignores interrupts.
            BookCatalog.requestLock.acquireUninterruptibly();
            try {
                // Only method 1 posts; any other value, such as 0 or 2, sends a GET.
                text = exchange(baseUrl + command + query, method == 1, body, headers);
            } catch (IOException e) {
                Log.e("LibriVox", "Request " + command + " failed", e);
                // A failed exchange skips decoding and caching and returns a response with its
                // default fields.
                return new ServerResponse2();
            } finally {
                BookCatalog.requestLock.release();
            }
        }
        ServerResponse decoded = new ServerResponse(text, context);
        ServerResponse2 result = new ServerResponse2();
        // A reply with no message type leaves result.code at its default.
        if (decoded.getMessageType() != null) {
            result.code = decoded.getMessageType();
        }
        result.body = decoded.getPayload();
        // Credentials are saved every time they appear, even in a reply served from the cache.
        if (result.body instanceof OverDriveCredentials) {
            ((OverDriveCredentials) result.body).save(context);
        }
        // Only text fetched just now is stored, so a cache hit does not extend its expiry. Replies
        // with no message type, or of type "error", are not stored and will be fetched again.
        if (fresh && cacheable && decoded.getMessageType() != null && !"error".equals(result.code)) {
            cache.putObject(key, text, CACHE_TIMEOUT);
        }
        return result;
    }

    /** Sends one request and returns the reply's text; a status other than 200 is an IOException. */
    private static String exchange(String url, boolean post, String body, Map<String, String> headers) throws IOException {
        // The cast fails for any URL whose protocol is not HTTP or HTTPS.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Timeout exceptions are IOExceptions, so they end in request's failure path.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Caller headers are set first, so for a POST the Content-Type set below replaces any
            // the caller gave.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Closing the output stream here completes the body before the status is read.
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is encoded as UTF-8 to match the declared charset.
                    out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Any status other than 200, for example 204 or 404, counts as a failure.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
                // The reply is always read as UTF-8, whatever charset the server declares.
                return data.toString("UTF-8");
            }
        } finally {
            // The connection is disconnected on every path, including the non-200 throw.
            connection.disconnect();
        }
    }
}
