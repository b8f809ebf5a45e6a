// Stand-in for the notification server that ServiceTemplate polls: an HTTPS server on 127.0.0.1 that
// keeps the notification last published for each package and answers
// /googleplay/connection_service.asp?package=<package> with NOTIF#version#ticker#title#text#url,
// or with an empty body when none is published. Its certificate for www.appnotify.example is made
// by the JDK's keytool at start; clients trust it through sslContext(). Point the app at it with the
// proxy settings https.proxyHost=127.0.0.1 and https.proxyPort=port(): that port is a tunnel that
// answers a CONNECT request and then passes the bytes on to the HTTPS server.
package com.appnotify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class NotificationServer {
    private final Map<String, String> published = new ConcurrentHashMap<>();
    private final HttpsServer server;
    private final ServerSocket tunnel;
    private final SSLContext sslContext;

    public NotificationServer() throws Exception {
        char[] password = "notify".toCharArray();
        File store = File.createTempFile("notify", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "EC", "-dname", "CN=www.appnotify.example", "-ext", "san=dns:www.appnotify.example",
                "-storepass", new String(password), "-keystore", store.getPath()).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance(store, password);
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/googleplay/connection_service.asp", this::answer);
        server.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    public int port() {
        return tunnel.getLocalPort();
    }

    public SSLContext sslContext() {
        return sslContext;
    }

    public void publish(String packageName, int version, String ticker, String title, String text, String url) {
        published.put(packageName, String.join("#", "NOTIF", String.valueOf(version), ticker, title, text, url));
    }

    public void stop() throws IOException {
        tunnel.close();
        server.stop(0);
    }

    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                InputStream request = client.getInputStream();
                // The CONNECT request ends with an empty line.
                for (int c, ends = 0; ends < 4 && (c = request.read()) != -1; ) {
                    ends = c == '\r' || c == '\n' ? ends + 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                InputStream reply = target.getInputStream();
                daemon(() -> pass(request, target));
                daemon(() -> pass(reply, client));
            }
        } catch (IOException closed) {
            // stop() closed the tunnel
        }
    }

    private static void daemon(Runnable job) {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        thread.start();
    }

    private static void pass(InputStream from, Socket to) {
        try (to) {
            from.transferTo(to.getOutputStream());
        } catch (IOException closed) {
            // the other end is gone
        }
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
