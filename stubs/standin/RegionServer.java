package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ip-api.com, on 127.0.0.1: answers {"status":"success","regionName":...} with the
 * region its table gives for the asking address, or {"status":"fail"} for an address it does not
 * know.
 */
public class RegionServer {

    private final Map<String, String> regions = new HashMap<>();
    private final HttpServer server;

    public RegionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json/", exchange -> {
            String region;
            synchronized (regions) {
                region = regions.get(exchange.getRemoteAddress().getAddress().getHostAddress());
            }
            byte[] body = (region == null ? "{\"status\":\"fail\"}"
                    : "{\"status\":\"success\",\"regionName\":\"" + region + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void put(String address, String region) {
        synchronized (regions) {
            regions.put(address, region);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/json/";
    }

    public void stop() {
        server.stop(0);
    }
}
