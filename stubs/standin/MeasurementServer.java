package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the measurement SDK's licence server, on 127.0.0.1 at the port of the app's
 * pritavex_server setting. Registration (/register, API key to deployment key) and the
 * deployment-key check (/dk) always refuse; it keeps the body of each registration it is sent.
 */
public class MeasurementServer {

    public final List<String> registrations = new ArrayList<>();
    private final HttpServer server;

    public MeasurementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                synchronized (registrations) {
                    registrations.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.createContext("/dk", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
