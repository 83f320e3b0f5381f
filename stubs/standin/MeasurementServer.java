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
 * It also stands in for the upload server (/upload): it keeps the file of each multipart upload
 * and answers "Success", or the status it is given; for the throughput test servers: /download
 * sends the number of bytes its size parameter asks for, /upload-test counts the bytes put to it;
 * and for the dynamic configuration server (/dsc): it keeps each request's query and, having no
 * configuration signed for the deployment, answers that none is available.
 */
public class MeasurementServer {

    public final List<String> registrations = new ArrayList<>();
    public final List<byte[]> uploads = new ArrayList<>();
    public final List<String> configRequests = new ArrayList<>();
    public volatile long bytesSent;
    public volatile long bytesReceived;
    private final HttpServer server;
    private volatile int uploadStatus = 200;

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
        server.createContext("/upload", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            if (uploadStatus != 200) {
                exchange.sendResponseHeaders(uploadStatus, -1);
                exchange.close();
                return;
            }
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int part = text.indexOf("name=\"uploadedfilelocation\"");
            int start = text.indexOf("\r\n\r\n", part) + 4;
            int end = text.indexOf("\r\n--", start);
            synchronized (uploads) {
                uploads.add(java.util.Arrays.copyOfRange(body, start, end));
            }
            byte[] answer = "Success".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.createContext("/download", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int size = Integer.parseInt(query.substring(query.indexOf("size=") + 5));
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[8192];
            for (int left = size; left > 0; left -= chunk.length) {
                exchange.getResponseBody().write(chunk, 0, Math.min(left, chunk.length));
            }
            bytesSent += size;
            exchange.close();
        });
        server.createContext("/upload-test", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bytesReceived += in.readAllBytes().length;
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/dsc", exchange -> {
            synchronized (configRequests) {
                configRequests.add(exchange.getRequestURI().getQuery());
            }
            long now = System.currentTimeMillis() / 1000;
            exchange.getResponseHeaders().add("uTimeSeconds", Long.toString(now));
            exchange.getResponseHeaders().add("uTimeSecondsSalt", java.util.Base64.getEncoder()
                    .encodeToString(Long.toString(now + 3600).getBytes(StandardCharsets.UTF_8)));
            byte[] answer = "Deployment Configuration Not Available.".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public void setUploadStatus(int status) {
        uploadStatus = status;
    }

    public void stop() {
        server.stop(0);
    }
}
