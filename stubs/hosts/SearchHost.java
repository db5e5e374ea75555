/*
 * Stands in for the Bible search host (search-service.example): GET /ws/busca_api.php with
 * s (the words), tipo ("" whole Bible, "atest" Old Testament, "ntest" New Testament, or a book code
 * such as "40N"), trad (the version), fixed ("1": whole words, else any part of a word) and orderAZ
 * ("1": results by book name from A to Z, else in Bible order). It searches the text of one version,
 * read from that version's gzipped SQLite file (table bible), ignoring case and accents, and answers
 * {"results":[{"orig_book_index":"<code>","orig_chapter":n,"orig_verse":n,"text":"..."}]}.
 * Another version gets an empty result list.
 */
package hosts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class SearchHost implements HttpHandler {

    private static final class Verse {
        String book;
        int chapter;
        int verse;
        String text;
        String plain;
    }

    private final String version;
    private final String[] bookNames;
    private final List<Verse> verses = new ArrayList<>();

    /** The version's code, its gzipped SQLite file, and its 66 book names (for orderAZ). */
    public SearchHost(String version, File gzippedBible, String[] bookNames) throws IOException {
        this.version = version;
        this.bookNames = bookNames;
        File plain = File.createTempFile("search-host", ".db");
        try (InputStream in = new GZIPInputStream(new FileInputStream(gzippedBible))) {
            Files.copy(in, plain.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(plain.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT livro, capitulo, versiculo, texto FROM bible ORDER BY livro, capitulo, versiculo", null);
        while (c.moveToNext()) {
            Verse v = new Verse();
            v.book = c.getString(0);
            v.chapter = c.getInt(1);
            v.verse = c.getInt(2);
            v.text = c.getString(3);
            v.plain = fold(v.text);
            verses.add(v);
        }
        c.close();
        db.close();
        plain.delete();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/ws/busca_api.php".equals(exchange.getRequestURI().getPath())) {
            LocalHosts.send(exchange, 404, "text/plain", "no such page".getBytes("UTF-8"));
            return;
        }
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        String words = fold(q.containsKey("s") ? q.get("s") : "").trim();
        String tipo = q.containsKey("tipo") ? q.get("tipo") : "";
        boolean whole = "1".equals(q.get("fixed"));
        List<Verse> found = new ArrayList<>();
        if (words.length() > 0 && version.equals(q.get("trad"))) {
            Pattern pattern = Pattern.compile((whole ? "(?<!\\p{L})" : "") + Pattern.quote(words) + (whole ? "(?!\\p{L})" : ""));
            for (Verse v : verses) {
                boolean inScope = tipo.isEmpty()
                        || ("atest".equals(tipo) && v.book.endsWith("O"))
                        || ("ntest".equals(tipo) && v.book.endsWith("N"))
                        || tipo.equals(v.book);
                if (inScope && pattern.matcher(v.plain).find()) {
                    found.add(v);
                }
            }
        }
        if ("1".equals(q.get("orderAZ"))) {
            final Collator collator = Collator.getInstance(new Locale("pt", "BR"));
            Collections.sort(found, new Comparator<Verse>() {
                @Override
                public int compare(Verse a, Verse b) {
                    int byName = collator.compare(name(a.book), name(b.book));
                    return byName != 0 ? byName : a.chapter != b.chapter ? a.chapter - b.chapter : a.verse - b.verse;
                }
            });
        }
        try {
            JSONArray results = new JSONArray();
            for (Verse v : found) {
                results.put(new JSONObject().put("orig_book_index", v.book).put("orig_chapter", v.chapter)
                        .put("orig_verse", v.verse).put("text", v.text));
            }
            LocalHosts.send(exchange, 200, "application/json; charset=utf-8",
                    new JSONObject().put("results", results).toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private String name(String code) {
        return bookNames[Integer.parseInt(code.substring(0, 2)) - 1];
    }

    /** Lower case without accents, so "Luz" matches "luz" and "Deus" matches "deus". */
    private static String fold(String text) {
        return Normalizer.normalize(text.toLowerCase(new Locale("pt", "BR")), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}", "");
    }

    private static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
