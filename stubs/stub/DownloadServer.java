// Stand-in for the launcher's download server, which can't be had here.
// It answers the app's download check (GET /check) with {"url": ..., "md5": ...} for the one
// file it serves, the MD5 computed from that file, and serves the file at that URL; any other
// path answers 404. Start it from the project's root: java stubs/stub/DownloadServer.java
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadServer {

    // The port that the app's download_check_url names
    public static final int PORT = 18765;

    public static HttpServer start(int port, Path file) throws IOException {
        String name = file.getFileName().toString();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] data = Files.readAllBytes(file);
            if (path.equals("/check"))
                send(exchange, 200, ("{\"url\": \"http://localhost:" + port + "/" + name
                        + "\", \"md5\": \"" + md5(data) + "\"}").getBytes(StandardCharsets.UTF_8));
            else if (path.equals("/" + name))
                send(exchange, 200, data);
            else
                send(exchange, 404, new byte[0]);
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/launcher.apk");
        start(PORT, file);
        System.out.println("Serving " + file + " on http://localhost:" + PORT + "/check");
    }
}
