/*
 * Stand-in for the app's own server, which can't be had: a small working replacement on this machine,
 * where the app's server_url points (http://localhost:8086/). Start it from the project's root with
 *     java stubs/server/AppServer.java [port] [folder]
 * It answers the splash's POST to /<package>.json with the settings kept in <folder>/settings.json
 * (read on each request, so a person can edit them), stores each token that registration posts to
 * /register in <folder>/tokens.txt and answers with a message, and serves the pop page at /p/.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/server");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".json")) {
                send(exchange, 200, "application/json", Files.readAllBytes(folder.resolve("settings.json")));
            } else if (path.equals("/register")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (AppServer.class) {
                    Files.writeString(folder.resolve("tokens.txt"), form + System.lineSeparator(), StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                send(exchange, 200, "text/plain", ("Registered " + form.get("token")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/p/")) {
                send(exchange, 200, "text/html", "<html><body><h1>Audio Bible Offline</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("App server on http://localhost:" + port + "/ with settings from " + folder.resolve("settings.json"));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
