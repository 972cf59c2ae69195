/*
 * Holds a server address as a protocol plus a domain string. forUrl builds one with HTTP, and
 * getScheme maps the protocol to a URL scheme string.
 */
package com.sdk.settings;

/**
 * Server address.
 *
 */
public class Endpoint {

    // ================================ Variables ===========================
    /**
     * Protocol scheme, HTTP by default.
     */
    public Protocol protocol = Protocol.HTTP;

    /**
     * Server domain name.
     */
    public String url = "";

    public static Endpoint forUrl(String url) {
        Endpoint endpoint = new Endpoint();
        endpoint.url = url;
        endpoint.protocol = Protocol.HTTP;
        return endpoint;
    }

    // ================================ Methods =============================

    public String getScheme() {
        String ret = null;
        // UNKNOWN matches no case, so getScheme returns null for it; a null protocol makes the
        // switch throw NullPointerException.
        switch (protocol) {
            case HTTP:
                ret = "http";
                break;
            case HTTPS:
                ret = "https";
                break;
        }
        return ret;
    }

}
