package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the caller-ID SDK's lookup server, on 127.0.0.1: GET /search?number=N answers
 * {"name":..., "business":..., "spam":...} for the numbers in the table it is given, and 404 for
 * the others.
 */
public class LookupServer {

    private final Map<String, String> table = new HashMap<>();
    private final HttpServer server;

    public LookupServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/search", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String number = query == null ? "" : URLDecoder.decode(query.replaceFirst("^number=", ""), "UTF-8");
            String answer;
            synchronized (table) {
                answer = table.get(number);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public void add(String number, String name, boolean business, boolean spam) {
        synchronized (table) {
            table.put(number, "{\"name\":\"" + name.replace("\"", "\\\"") + "\",\"business\":" + business + ",\"spam\":" + spam + "}");
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/search";
    }

    public void stop() {
        server.stop(0);
    }
}
