/*
 * Stands in for the version host (static.versions.example, and static.app-host.example, which the
 * split tab names): it serves each Bible version as a gzipped SQLite database at
 * /versions/<code>.jpg, the way the app stores it under <external files>/<package>/versions/. The
 * versions are the files of one folder (e.g. the sample databases the app ships, saved under the
 * codes of pref_lang_new's downloadable entries); an unknown code is a 404.
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class VersionsHost implements HttpHandler {

    private final File folder;

    public VersionsHost(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith("/versions/") ? path.substring("/versions/".length()) : "";
        File version = new File(folder, name);
        if (!"GET".equals(exchange.getRequestMethod()) || !name.endsWith(".jpg") || name.contains("/")
                || !version.isFile()) {
            LocalHosts.send(exchange, 404, "text/plain", ("no version " + path).getBytes("UTF-8"));
            return;
        }
        LocalHosts.send(exchange, 200, "image/jpeg", Files.readAllBytes(version.toPath()));
    }
}
