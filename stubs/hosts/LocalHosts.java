/*
 * Stands in for the servers the app names (audio, versions, search, corrections, places hosts): one
 * small HTTP server on this machine, reached through the JVM's proxy settings (http.proxyHost and
 * http.proxyPort), so the app's own URLs stay as they are. Each host gets a handler that does that
 * host's work on the sample data; requests are routed by their Host header. A client that takes no
 * proxy reaches it on a port of its own (listen).
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalHosts {

    private static HttpServer server;
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    private static final Map<Integer, HttpServer> DIRECT = new ConcurrentHashMap<>();
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    private LocalHosts() {
    }

    /** Routes each request by its Host header to that host's handler. */
    private static final HttpHandler ROUTER = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) {
                host = host.substring(0, host.indexOf(':'));
            }
            REQUESTS.add(host + exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
            HttpHandler handler = host == null ? null : HOSTS.get(host);
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no such host here: " + host).getBytes("UTF-8"));
            } else {
                handler.handle(exchange);
            }
        }
    };

    /** Starts the server (once) and points the JVM's HTTP proxy settings at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ROUTER);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /**
     * Also answers on 127.0.0.1:port itself (once per port), for a client that takes no proxy and
     * reaches the host names by resolving them to this machine (the test JVM's jdk.net.hosts.file).
     */
    public static synchronized void listen(int port) throws IOException {
        if (!DIRECT.containsKey(port)) {
            HttpServer direct = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            direct.createContext("/", ROUTER);
            direct.start();
            DIRECT.put(port, direct);
        }
    }

    /** Serves the host name with the handler. */
    public static void serve(String host, HttpHandler handler) {
        HOSTS.put(host, handler);
    }

    /** Every request so far, as "host/path?query". */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
