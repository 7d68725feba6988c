// Stand-in for the licence server (none can be had here). It refuses every validation request and
// never answers valid.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A loopback HTTP server on the port given to it (0 takes a free one). */
public class LicenceServer implements AutoCloseable {
    private final HttpServer http;
    private volatile String lastQuery;

    public LicenceServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            byte[] body = "invalid".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The raw query of the last request received, or null. */
    public String getLastQuery() {
        return lastQuery;
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
