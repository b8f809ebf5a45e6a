// Stand-in for the notification server that ServiceTemplate polls: an HTTP server on 127.0.0.1 that
// keeps the notification last published for each package and answers
// /googleplay/connection_service.asp?package=<package> with NOTIF#version#ticker#title#text#url,
// or with an empty body when none is published. Point the app at it with the proxy settings
// http.proxyHost=127.0.0.1 and http.proxyPort=port().
package com.appnotify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationServer {
    private final Map<String, String> published = new ConcurrentHashMap<>();
    private final HttpServer server;

    public NotificationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/googleplay/connection_service.asp", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void publish(String packageName, int version, String ticker, String title, String text, String url) {
        published.put(packageName, String.join("#", "NOTIF", String.valueOf(version), ticker, title, text, url));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String packageName = null;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("package=")) {
                packageName = pair.substring("package=".length());
            }
        }
        byte[] body = (packageName == null ? "" : published.getOrDefault(packageName, "")).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
