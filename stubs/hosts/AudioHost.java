/*
 * Stands in for the chapter audio host (static.media-host.example, the reader's download base
 * "http://static.media-host.example/audio/", and static.app-host.example, which other screens name):
 * it serves GET /audio/<version>/16/<book>_<chapter>.mp3 for the chapters the sample Bible holds.
 * Each file is a small valid MP3 (MPEG-1 Layer III, 44.1 kHz, 32 kbit/s, mono, silent frames) as
 * long as a reader would take over the chapter's verses (2.5 words a second, at least one second a
 * verse), with an ID3v2.3 ALBUM (TALB) tag holding, comma-separated, the second at which each
 * verse ends and the next begins, as the reader reads it for the verse highlight. A chapter the
 * data lacks, or another version, answers 404.
 */
package hosts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class AudioHost implements HttpHandler {

    /** One MPEG-1 Layer III frame: 1152 samples at 44.1 kHz. */
    public static final double FRAME_SECONDS = 1152.0 / 44100.0;
    private static final int FRAME_BYTES = 144 * 32000 / 44100;
    private static final Pattern PATH = Pattern.compile("/audio/([^/]+)/16/(\\d\\d[ON])_(\\d+)\\.mp3");

    private final String version;
    private final File database;

    /** Serves the version's audio from its gzipped sample database (as the app ships it). */
    public AudioHost(String version, File gzippedDatabase) throws IOException {
        this.version = version;
        this.database = File.createTempFile("audiohost", ".db");
        this.database.deleteOnExit();
        try (InputStream in = new GZIPInputStream(new FileInputStream(gzippedDatabase));
             OutputStream out = new FileOutputStream(database)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        List<String> verses = m.matches() && m.group(1).equals(version)
                ? verses(m.group(2), Integer.parseInt(m.group(3))) : new ArrayList<String>();
        if (verses.isEmpty()) {
            LocalHosts.send(exchange, 404, "text/plain", "no such chapter".getBytes(StandardCharsets.UTF_8));
            return;
        }
        LocalHosts.send(exchange, 200, "audio/mpeg", mp3(verses));
    }

    private synchronized List<String> verses(String book, int chapter) {
        List<String> texts = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = db.rawQuery("select texto from bible where livro = ? and capitulo = ? order by versiculo",
                    new String[]{book, String.valueOf(chapter)});
            while (c.moveToNext()) {
                texts.add(c.getString(0));
            }
            c.close();
        } finally {
            db.close();
        }
        return texts;
    }

    private static byte[] mp3(List<String> verses) throws IOException {
        StringBuilder ends = new StringBuilder();
        int frames = 0;
        for (String verse : verses) {
            int words = verse.replaceAll("<n>.*?</n>|<[^>]*>|\\{~\\}", " ").trim().split("\\s+").length;
            frames += (int) Math.ceil(Math.max(1.0, words / 2.5) / FRAME_SECONDS);
            ends.append(ends.length() == 0 ? "" : ",").append(String.format(Locale.US, "%.2f", frames * FRAME_SECONDS));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] album = ends.toString().getBytes(StandardCharsets.ISO_8859_1);
        int frameSize = 1 + album.length;
        int tagSize = 10 + frameSize;
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0});
        out.write(new byte[]{(byte) ((tagSize >> 21) & 0x7f), (byte) ((tagSize >> 14) & 0x7f),
                (byte) ((tagSize >> 7) & 0x7f), (byte) (tagSize & 0x7f)});
        out.write(new byte[]{'T', 'A', 'L', 'B', (byte) (frameSize >> 24), (byte) (frameSize >> 16),
                (byte) (frameSize >> 8), (byte) frameSize, 0, 0, 0});
        out.write(album);
        for (int i = 0; i < frames; i++) {
            byte[] frame = new byte[FRAME_BYTES];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;   // MPEG-1, Layer III, no CRC
            frame[2] = (byte) 0x10;   // 32 kbit/s, 44.1 kHz, no padding
            frame[3] = (byte) 0xC0;   // mono; zero side info and main data: silence
            out.write(frame);
        }
        return out.toByteArray();
    }
}
