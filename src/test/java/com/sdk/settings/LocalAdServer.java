package com.sdk.settings;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test HTTP server on 127.0.0.1: answers a path with the body set for it (404 otherwise) and
 * records every request URI, absolute ones too when it serves as an HTTP proxy.
 */
public final class LocalAdServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void serve(String path, String body) {
        if (body == null) {
            bodies.remove(path);
        } else {
            bodies.put(path, body);
        }
    }

    /** Waits up to 10 s for a request whose URI contains the text. */
    public boolean await(String text) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (count(text) > 0) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public int count(String text) {
        return (int) requests.stream().filter(uri -> uri.contains(text)).count();
    }

    public void stop() {
        server.stop(0);
    }

    /** A VAST document from src/test/resources/vast/ whose URLs point at the given host. */
    public static String vast(String name, String host) throws IOException {
        try (InputStream in = LocalAdServer.class.getResourceAsStream("/vast/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("HOST", host);
        }
    }
}
