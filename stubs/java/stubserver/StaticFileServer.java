/*
 * Stand-in for the app's art servers (backgrounds.example, backgrounds.snapmedia.example and the
 * ad server), which cannot be reached here: a static-file server on 127.0.0.1 at a free port that
 * answers each request with the file of the same path under stubs/server (404 when there is none).
 * start() points the JVM's http proxy at it, so the app's http:// URLs stay as they are.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StaticFileServer implements HttpHandler {
    private static HttpServer server;
    private final File root;

    private StaticFileServer(File root) {
        this.root = root;
    }

    /** Starts the server on the files of root (once) and sends the JVM's http traffic to it. */
    public static synchronized int start(File root) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new StaticFileServer(root));
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
