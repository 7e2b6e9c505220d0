// Stand-in for a host part, not app code: the remote app-config server. It serves the current
// contents of a JSON file to every request. Runs standalone: java stubs/ConfigServer.java <config.json> <port>
package com.zalrelor.musicplayer.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ConfigServer {
    private ConfigServer() {}

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(Path configFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!Files.isRegularFile(configFile)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(configFile);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            }
        });
        server.start();
        return server;
    }

    /** URL of the app config on a started server. */
    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app-config";
    }

    public static void main(String[] args) throws IOException {
        System.out.println(url(start(Path.of(args[0]), Integer.parseInt(args[1]))));
    }
}
