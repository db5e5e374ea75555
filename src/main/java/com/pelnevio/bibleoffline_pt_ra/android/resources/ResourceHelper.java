package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.res.TypedArray;

import com.pelnevio.bibleoffline_pt_ra.database.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static lookups shared by the screens: book codes ("01O" to "39O" for the Old Testament, "40N" to
 * "66N" for the New) and their indexes, chapter counts, the theme of each colour mode, theme
 * colours, reading-plan kinds and the date arithmetic of the plans. No state is kept except the
 * lookup tables built by initialize().
 */
public class ResourceHelper {

    // Chapters per book in canonical order; 929 in the Old Testament and 260 in the New, 1189 in all
    private static final int[] CHAPTER_COUNTS = {
            50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8, 66,
            52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4,
            28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22};

    // Portuguese book abbreviations in canonical order, as they appear in references like "Gn 12:3"
    private static final String[] ABBREVIATIONS_PT = {
            "Gn", "Êx", "Lv", "Nm", "Dt", "Js", "Jz", "Rt", "1Sm", "2Sm", "1Rs", "2Rs", "1Cr", "2Cr",
            "Ed", "Ne", "Et", "Jó", "Sl", "Pv", "Ec", "Ct", "Is", "Jr", "Lm", "Ez", "Dn", "Os", "Jl",
            "Am", "Ob", "Jn", "Mq", "Na", "Hc", "Sf", "Ag", "Zc", "Ml",
            "Mt", "Mc", "Lc", "Jo", "At", "Rm", "1Co", "2Co", "Gl", "Ef", "Fp", "Cl", "1Ts", "2Ts",
            "1Tm", "2Tm", "Tt", "Fm", "Hb", "Tg", "1Pe", "2Pe", "1Jo", "2Jo", "3Jo", "Jd", "Ap"};

    // English book abbreviations in canonical order, as in references like "Matt 1:2"
    private static final String[] ABBREVIATIONS_EN = {
            "Gen", "Exod", "Lev", "Num", "Deut", "Josh", "Judg", "Ruth", "1Sam", "2Sam", "1Kgs", "2Kgs",
            "1Chr", "2Chr", "Ezra", "Neh", "Esth", "Job", "Ps", "Prov", "Eccl", "Song", "Isa", "Jer",
            "Lam", "Ezek", "Dan", "Hos", "Joel", "Amos", "Obad", "Jonah", "Mic", "Nah", "Hab", "Zeph",
            "Hag", "Zech", "Mal",
            "Matt", "Mark", "Luke", "John", "Acts", "Rom", "1Cor", "2Cor", "Gal", "Eph", "Phil", "Col",
            "1Thess", "2Thess", "1Tim", "2Tim", "Titus", "Phlm", "Heb", "Jas", "1Pet", "2Pet", "1John",
            "2John", "3John", "Jude", "Rev"};

    private static final int BOOK_COUNT = 66;
    // Number of Old Testament books; codes of the first 39 books end in "O", the rest in "N"
    private static final int OLD_TESTAMENT_BOOKS = 39;
    private static final int DARK_MODE = 1;
    private static final String DEFAULT_BOOK_CODE = "01O";

    // Plan codes carry their kind as a prefix. All three kinds have a "devocional_<code>" array.
    private static final String DEVOTIONAL_PLAN_PREFIX = "dev_";
    private static final String INTRO_PLAN_PREFIX = "intro_";
    private static final String WEEKLY_PLAN_PREFIX = "semanal_";
    private static final String PLAN_EDITOR_URL = "http://www.app-site.example/planos/";

    // Theme of each colour mode, in the order of CustomListPreference's buttons
    private static final int[] THEMES = {
            R.style.AppTheme_Mode0, R.style.AppTheme_Mode1, R.style.AppTheme_Mode2,
            R.style.AppTheme_Mode3, R.style.AppTheme_Mode4, R.style.AppTheme_Mode5,
            R.style.AppTheme_Mode6, R.style.AppTheme_Mode7, R.style.AppTheme_Mode8,
            R.style.AppTheme_Mode9, R.style.AppTheme_Mode10, R.style.AppTheme_Mode11,
            R.style.AppTheme_Mode12, R.style.AppTheme_Mode13, R.style.AppTheme_Mode14};
    private static final int[] ACTION_BAR_THEMES = {
            R.style.AppTheme_Mode0_ActionBar, R.style.AppTheme_Mode1_ActionBar, R.style.AppTheme_Mode2_ActionBar,
            R.style.AppTheme_Mode3_ActionBar, R.style.AppTheme_Mode4_ActionBar, R.style.AppTheme_Mode5_ActionBar,
            R.style.AppTheme_Mode6_ActionBar, R.style.AppTheme_Mode7_ActionBar, R.style.AppTheme_Mode8_ActionBar,
            R.style.AppTheme_Mode9_ActionBar, R.style.AppTheme_Mode10_ActionBar, R.style.AppTheme_Mode11_ActionBar,
            R.style.AppTheme_Mode12_ActionBar, R.style.AppTheme_Mode13_ActionBar, R.style.AppTheme_Mode14_ActionBar};
    private static final int[] DIALOG_THEMES = {
            R.style.AppTheme_Mode0_Dialog, R.style.AppTheme_Mode1_Dialog, R.style.AppTheme_Mode2_Dialog,
            R.style.AppTheme_Mode3_Dialog, R.style.AppTheme_Mode4_Dialog, R.style.AppTheme_Mode5_Dialog,
            R.style.AppTheme_Mode6_Dialog, R.style.AppTheme_Mode7_Dialog, R.style.AppTheme_Mode8_Dialog,
            R.style.AppTheme_Mode9_Dialog, R.style.AppTheme_Mode10_Dialog, R.style.AppTheme_Mode11_Dialog,
            R.style.AppTheme_Mode12_Dialog, R.style.AppTheme_Mode13_Dialog, R.style.AppTheme_Mode14_Dialog};
    private static final int[] DIALOG_NO_TITLE_THEMES = {
            R.style.AppTheme_Mode0_Dialog_NoTitle, R.style.AppTheme_Mode1_Dialog_NoTitle, R.style.AppTheme_Mode2_Dialog_NoTitle,
            R.style.AppTheme_Mode3_Dialog_NoTitle, R.style.AppTheme_Mode4_Dialog_NoTitle, R.style.AppTheme_Mode5_Dialog_NoTitle,
            R.style.AppTheme_Mode6_Dialog_NoTitle, R.style.AppTheme_Mode7_Dialog_NoTitle, R.style.AppTheme_Mode8_Dialog_NoTitle,
            R.style.AppTheme_Mode9_Dialog_NoTitle, R.style.AppTheme_Mode10_Dialog_NoTitle, R.style.AppTheme_Mode11_Dialog_NoTitle,
            R.style.AppTheme_Mode12_Dialog_NoTitle, R.style.AppTheme_Mode13_Dialog_NoTitle, R.style.AppTheme_Mode14_Dialog_NoTitle};

    // A book abbreviation, optionally followed by a dot, then the chapter number at the end of the
    // text, e.g. "(Gn 12" or "1 Sm. 3"
    private static final Pattern REFERENCE = Pattern.compile("([1-3]?\\s?\\p{L}+)\\.?\\s*\\d+\\s*$");

    // Book codes and abbreviations, exact and with case and accents folded, to their index
    private static Map<String, Integer> codeIndex;
    private static Map<String, Integer> abbreviationIndex;
    private static Map<String, Integer> foldedAbbreviationIndex;

    /** Builds the lookup tables. Safe to call more than once; the lookups call it when needed. */
    public static synchronized void initialize() {
        if (codeIndex != null) return;
        Map<String, Integer> codes = new HashMap<>();
        Map<String, Integer> abbreviations = new HashMap<>();
        Map<String, Integer> folded = new HashMap<>();
        for (int i = 0; i < BOOK_COUNT; i++) {
            codes.put(getBookCode(i), i);
        }
        // "Jó" (Job) and "Jo" (John) fold to the same key; the first one, Job, keeps it, and the
        // exact table tells them apart when the accent is present. The two languages share no
        // abbreviation.
        for (String[] table : new String[][] { ABBREVIATIONS_PT, ABBREVIATIONS_EN }) {
            for (int i = 0; i < BOOK_COUNT; i++) {
                abbreviations.put(table[i].toLowerCase(Locale.ROOT), i);
                String key = fold(table[i]);
                if (!folded.containsKey(key)) folded.put(key, i);
            }
        }
        abbreviationIndex = abbreviations;
        foldedAbbreviationIndex = folded;
        codeIndex = codes;
    }

    // Lower case, accents removed, only letters and digits kept: "Êx." gives "ex"
    private static String fold(String text) {
        String s = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    // Index of a code, abbreviation or slug; -1 when it names no book
    private static int findBook(String text) {
        initialize();
        if (text == null) return -1;
        String t = text.trim();
        Integer index = codeIndex.get(t.toUpperCase(Locale.ROOT));
        if (index == null) index = abbreviationIndex.get(t.toLowerCase(Locale.ROOT).replaceAll("[\\s.]", ""));
        if (index == null) index = foldedAbbreviationIndex.get(fold(t));
        return index == null ? -1 : index;
    }

    /** Zero-based index of a book code such as "01O" or "40N"; unknown codes give 0. */
    /**
     * The index in items of the very object a filtered list shows at some row. The match is by
     * identity, since the list's filter keeps the same objects, so an equal text in another row
     * doesn't count.
     */
    public static int indexOfShown(Object[] items, Object shown) {
        int k = 0;
        while (items[k] != shown) k++;
        return k;
    }

    public static int getBookIndex(String code) {
        return BookUtils.getBookIndex(code);
    }

    /** Book names of a Bible version, in canonical order. */
    public static String[] getBookNames(String version, Context context) {
        return BookUtils.getBookNames(version, context);
    }

    /**
     * Code of the book at a zero-based index, e.g. 0 gives "01O" and 39 gives "40N". An index
     * outside 0..65, such as the book before Genesis, gives "", which matches no book.
     */
    public static String getBookCode(int index) {
        if (index < 0 || index >= BOOK_COUNT) return "";
        return String.format(Locale.ROOT, "%02d%s", index + 1, index < OLD_TESTAMENT_BOOKS ? "O" : "N");
    }

    /**
     * Code of the book named by a reference inside free text: the abbreviation before the
     * chapter of the first "chapter:verse", Portuguese or English, e.g. "Filho de Abraão. Ver
     * Gn 25:9" and "See Matt 1:2" give "01O" and "40N". Text
     * naming no known book gives "01O", the same start as chapter 1 verse 1.
     */
    public static String getBookCode(String text) {
        if (text == null) return DEFAULT_BOOK_CODE;
        Matcher cv = Pattern.compile("\\d(?=\\s*:\\s*\\d)").matcher(text);
        int colon = cv.find() ? cv.end() : -1;
        Matcher m = REFERENCE.matcher(colon >= 0 ? text.substring(0, colon) : text);
        int index = m.find() ? findBook(m.group(1)) : -1;
        return index < 0 ? DEFAULT_BOOK_CODE : getBookCode(index);
    }

    /** Number of chapters of the book with the given code; 0 for a code that is no book. */
    public static int getChapterCount(String code) {
        initialize();
        Integer index = code == null ? null : codeIndex.get(code);
        return index == null ? 0 : CHAPTER_COUNTS[index];
    }

    /**
     * Book code from the book segment of a web or "bibliajfa:" link. The segment may be a book
     * code or a Portuguese or English book abbreviation, in any case and with or without accents
     * ("gn", "ex", "1sm", "matt").
     * A segment naming no book gives "01O".
     */
    public static String getBookFromLink(String segment) {
        int index = findBook(segment);
        return index < 0 ? DEFAULT_BOOK_CODE : getBookCode(index);
    }

    /**
     * Book code from the book segment of an app link "/app/<version>/<code>/<chapter>/<verse>",
     * which the share screens build with the book code itself. Anything else gives "01O".
     */
    public static String getBookFromAppLink(String segment) {
        initialize();
        String code = segment == null ? null : segment.trim().toUpperCase(Locale.ROOT);
        return code != null && codeIndex.containsKey(code) ? code : DEFAULT_BOOK_CODE;
    }

    /**
     * Short label of a version that has no entry in pref_lang_new. Those are the downloaded
     * "sqlite_<name>" versions, whose label is their name in capitals, e.g. "sqlite_acf" gives
     * "ACF".
     */
    public static CharSequence getLanguageName(String version) {
        if (version == null) return "";
        String name = version.startsWith("sqlite_") ? version.substring("sqlite_".length()) : version;
        return name.toUpperCase(Locale.ROOT);
    }

    /** Resource id of the book-name array of a version; the same choice as getBookNames. */
    public static int getBookArrayId(String version) {
        // Exact, case-sensitive names as in BookUtils.getBookNames; only "sqlite" is matched by contains
        if (version.contentEquals("portuguese") || version.contentEquals("nvipt") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite")) return R.array.livros_pt;
        if (version.contentEquals("spanish_reina_valera_1909") || version.contentEquals("spanish_reina_valera_nt_1858") || version.contentEquals("spanish_sagradas_escrituras_1569")) return R.array.livros_es;
        if (version.contentEquals("albanian")) return R.array.livros_al;
        if (version.contentEquals("arabic_svd")) return R.array.livros_ar;
        if (version.contentEquals("chinese_ncv") || version.contentEquals("chinese_union_s") || version.contentEquals("chinese_ncv_s") || version.contentEquals("chinese_union")) return R.array.livros_cn;
        if (version.contentEquals("czech_bkr")) return R.array.livros_cz;
        if (version.contentEquals("danish")) return R.array.livros_dk;
        if (version.contentEquals("dutch_svv")) return R.array.livros_nl;
        if (version.contentEquals("finnish_1776") || version.contentEquals("finnish_pr_1938")) return R.array.livros_fi;
        if (version.contentEquals("french_lsg") || version.contentEquals("french_martin_1744") || version.contentEquals("french_ostervald_1996")) return R.array.livros_fr;
        if (version.contentEquals("german_elberfelder_1871") || version.contentEquals("german_elberfelder_1905") || version.contentEquals("german_luther_1545") || version.contentEquals("german_luther_1912")) return R.array.livros_de;
        if (version.contentEquals("hungarian_karoli")) return R.array.livros_hu;
        if (version.contentEquals("italian_diodati_1649") || version.contentEquals("italian_riveduta_1927")) return R.array.livros_it;
        if (version.contentEquals("latin_nova_vulgata") || version.contentEquals("latin_vulgata_clementina")) return R.array.livros_la;
        if (version.contentEquals("maori")) return R.array.livros_mo;
        if (version.contentEquals("norwegian")) return R.array.livros_no;
        if (version.contentEquals("romanian_cornilescu")) return R.array.livros_ro;
        if (version.contentEquals("russian_synodal_1876") || version.contentEquals("russian_makarij")) return R.array.livros_ru;
        if (version.contentEquals("swedish_1917")) return R.array.livros_se;
        if (version.contentEquals("tagalog_1905")) return R.array.livros_ta;
        if (version.contentEquals("ukrainian_1871")) return R.array.livros_ur;
        if (version.contentEquals("vietnamese_1934")) return R.array.livros_vt;
        return R.array.livros;
    }

    /**
     * Theme of a colour mode. withActionBar asks for the variant with the window's action bar,
     * for activities that set no Toolbar of their own. Modes outside 0..14 get mode 0.
     */
    public static int getThemeId(int mode, boolean withActionBar) {
        int m = mode >= 0 && mode < THEMES.length ? mode : 0;
        return withActionBar ? ACTION_BAR_THEMES[m] : THEMES[m];
    }

    /** Dialog theme of a colour mode; withTitle keeps the window title. */
    public static int getDialogTheme(int mode, boolean withTitle) {
        int m = mode >= 0 && mode < DIALOG_THEMES.length ? mode : 0;
        return withTitle ? DIALOG_THEMES[m] : DIALOG_NO_TITLE_THEMES[m];
    }

    /** Whether the colour mode is the dark one, which needs light text and white icons. */
    public static boolean isDarkMode(int mode) {
        return mode == DARK_MODE;
    }

    /** Colour that a theme attribute such as colorAccent resolves to in the context's theme. */
    public static int getThemeColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** Plans with a devotional on every day. */
    public static boolean isDevotionalPlan(String planCode) {
        return planCode != null && planCode.startsWith(DEVOTIONAL_PLAN_PREFIX);
    }

    /** Plans with one introductory devotional on the first day. */
    public static boolean isIntroPlan(String planCode) {
        return planCode != null && planCode.startsWith(INTRO_PLAN_PREFIX);
    }

    /** Plans with a devotional every seven days, on days 0, 7, 14 and so on. */
    public static boolean isWeeklyDevotionalPlan(String planCode) {
        return planCode != null && planCode.startsWith(WEEKLY_PLAN_PREFIX);
    }

    /** Page of the plan's editor, opened in the app's web view. */
    public static String getPlanUrl(String planCode) {
        return PLAN_EDITOR_URL + planCode;
    }

    /** HTML text about a plan, from the string "info_<code>"; "" when the plan has none. */
    public static String getPlanInfoText(String planCode, Context context) {
        int id = context.getResources().getIdentifier("info_" + planCode, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** The same date at 00:00:00.000 in the default time zone. */
    public static Date truncateToDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Whole days from start to end, negative when end comes first; a daylight-saving hour is rounded away. */
    public static int daysBetween(Date start, Date end) {
        return (int) Math.round((end.getTime() - start.getTime()) / (24.0 * 60 * 60 * 1000));
    }

    /** The date the given number of calendar days later (earlier when negative). */
    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** Whether both dates fall on the same calendar day. */
    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return isSameMonth(a, b) && ca.get(Calendar.DAY_OF_MONTH) == cb.get(Calendar.DAY_OF_MONTH);
    }

    /** Whether both dates fall in the same month of the same year. */
    public static boolean isSameMonth(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH);
    }
}
