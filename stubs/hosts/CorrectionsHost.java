/*
 * Stands in for the corrections host (www.corrections.example over https, which the reader names,
 * and www.app-host.example over http, which the split reader names): GET /ws/insere_correcao.php
 * with token, versao, vapp, livro, capitulo, versiculo and text records one correction and answers
 * 200 with "ok"; a request without a book, chapter, verse or text is a 400. The app sends it with
 * its Apache client, which takes no proxy: the test JVM resolves these names to this machine
 * (src/test/hosts), and LocalHosts.listen(80) and HttpsTunnel.listen(443) answer there.
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class CorrectionsHost implements HttpHandler {

    /** One correction as received: version, book code, chapter, verse and the user's text. */
    public static final class Correction {
        public final String version;
        public final String book;
        public final String chapter;
        public final String verse;
        public final String text;

        Correction(Map<String, String> query) {
            version = query.get("versao");
            book = query.get("livro");
            chapter = query.get("capitulo");
            verse = query.get("versiculo");
            text = query.get("text");
        }
    }

    private final BlockingQueue<Correction> received = new LinkedBlockingQueue<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!"/ws/insere_correcao.php".equals(exchange.getRequestURI().getPath())) {
            LocalHosts.send(exchange, 404, "text/plain", new byte[0]);
        } else if (query.get("livro") == null || query.get("capitulo") == null || query.get("versiculo") == null
                || query.get("text") == null) {
            LocalHosts.send(exchange, 400, "text/plain", new byte[0]);
        } else {
            received.add(new Correction(query));
            LocalHosts.send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The next correction received, waiting up to ten seconds for it; null if none came. */
    public Correction next() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }
}
