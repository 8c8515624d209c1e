/*
 * A stand-in for the game's score server, for runs and tests on this machine. It is not the real
 * server: it keeps the scores it is sent in memory, and answers the global scorecard from them.
 *
 *   GET /backend/scoresubmission.asp?game=G&name=N&score=S&series=X&email=E&country=C  records it
 *   GET /backend/globalhighscore1.asp?game=G&name=N&email=E  rows "rank name score", best first,
 *                                                            separated by ~~
 *
 * Run: java stubs/ScoreServer.java PORT. The game's requests for http://scores.example/ reach it
 * through the JVM setting -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private static final List<Map<String, String>> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> entry = query(exchange);
            Integer.parseInt(entry.get("score")); // a number: the scorecard sorts on it
            synchronized (scores) {
                scores.add(entry);
            }
            answer(exchange, "OK");
        });
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            String game = query(exchange).get("game");
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (scores) {
                for (Map<String, String> entry : scores) {
                    if (entry.get("game").equals(game)) {
                        rows.add(entry);
                    }
                }
            }
            rows.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < rows.size(); i++) {
                body.append(i == 0 ? "" : "~~").append(i + 1).append("  ")
                        .append(rows.get(i).get("name")).append("  ").append(rows.get(i).get("score"));
            }
            answer(exchange, body.toString());
        });
        server.start();
        System.out.println("score server stand-in on 127.0.0.1:" + args[0]);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        System.out.println(exchange.getRequestURI());
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int at = pair.indexOf('=');
            values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
