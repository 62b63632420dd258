/*
 * Stand-in for the app's settings server: serves one JSON body (stubs/settings.json for the
 * start) over HTTP on localhost, at the port that native-lib's address names (settings.port).
 */
package com.lorraria.slowmotionvideo.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SettingsServer {
    private final HttpServer server;

    public SettingsServer(final byte[] body) throws IOException {
        int port = Integer.parseInt(System.getProperty("settings.port", "8765"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
