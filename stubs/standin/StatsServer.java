package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the caller-ID SDK's stats server, on 127.0.0.1. It keeps every batch posted to
 * /r/Report.ashx: the first line is the country, each further line one event
 * ("event=...;time=...;adunitid=...;"). It answers with the status it is given (200 by default).
 */
public class StatsServer {

    public final List<String> countries = new ArrayList<>();
    public final List<String> events = new ArrayList<>();
    private final HttpServer server;
    private volatile int status = 200;

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/r/Report.ashx", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (status == 200 && "POST".equals(exchange.getRequestMethod())) {
                String[] lines = body.split("\n");
                synchronized (this) {
                    countries.add(lines[0]);
                    for (int i = 1; i < lines.length; i++) {
                        events.add(lines[i].substring("event=".length(), lines[i].indexOf(';')));
                    }
                }
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/r/Report.ashx";
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void stop() {
        server.stop(0);
    }
}
