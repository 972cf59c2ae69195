package biz.teltaren.librivox;

import java.util.Map;

/**
 * The connection BookCatalog sends its commands through. Each call blocks until the reply is
 * decoded; a failed exchange gives a response whose code stays "error".
 */
interface ServerClient {

    /**
     * @param command   The command, e.g. "getrecs".
     * @param params    The query string without "?" (values already URL-encoded), or null.
     * @param method    0 for a GET, 1 for a POST of body.
     * @param body      JSON text to post, or null.
     * @param cacheable Whether a reply may be kept and given again until it expires.
     */
    ServerResponse2 request(String command, String params, int method, String body, boolean cacheable);

    /**
     * The same, sending the given request headers as well.
     */
    ServerResponse2 request(String command, String params, int method, String body, boolean cacheable,
                            Map<String, String> headers);
}
