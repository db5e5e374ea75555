/*
 * Provides two static lookups. getBookIndex turns a three-character book id into its position from
 * 0 to 65. getBookNames returns the resource array of book names to show for a given Bible version
 * key. Both keep no state, and getBookNames needs a Context only to reach the resources.
 */
package com.pelnevio.bibleoffline_pt_ra.database;

import android.content.Context;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

public class BookUtils {
    // Maps a book id such as "01O" or "40N" to its zero-based index; unknown ids give 0
    public static int getBookIndex(String id) {
        // Starts at 0, which is both the result for "01O" and the fallback for any id that matches
        // no check. Callers therefore cannot tell the first book from an unknown id.
        int returnVal = 0;
        String checkId;

        // A null id is replaced by "010", which ends in the digit zero. That string equals none of
        // the ids below, so null yields 0.
        if (id == null) checkId = "010";
        else checkId = id;

        // The checks are independent ifs rather than else-ifs, so all 66 run on every call. The
        // ids are distinct, so at most one check assigns a value. Matching is exact and
        // case-sensitive, so "01o" or " 01O" falls through to 0. Ids "01O" to "39O" map to 0 to
        // 38.
        if (checkId.contentEquals("01O")) returnVal = 0;
        if (checkId.contentEquals("02O")) returnVal = 1;
        if (checkId.contentEquals("03O")) returnVal = 2;
        if (checkId.contentEquals("04O")) returnVal = 3;
        if (checkId.contentEquals("05O")) returnVal = 4;
        if (checkId.contentEquals("06O")) returnVal = 5;
        if (checkId.contentEquals("07O")) returnVal = 6;
        if (checkId.contentEquals("08O")) returnVal = 7;
        if (checkId.contentEquals("09O")) returnVal = 8;
        if (checkId.contentEquals("10O")) returnVal = 9;
        if (checkId.contentEquals("11O")) returnVal = 10;
        if (checkId.contentEquals("12O")) returnVal = 11;
        if (checkId.contentEquals("13O")) returnVal = 12;
        if (checkId.contentEquals("14O")) returnVal = 13;
        if (checkId.contentEquals("15O")) returnVal = 14;
        if (checkId.contentEquals("16O")) returnVal = 15;
        if (checkId.contentEquals("17O")) returnVal = 16;
        if (checkId.contentEquals("18O")) returnVal = 17;
        if (checkId.contentEquals("19O")) returnVal = 18;
        if (checkId.contentEquals("20O")) returnVal = 19;
        if (checkId.contentEquals("21O")) returnVal = 20;
        if (checkId.contentEquals("22O")) returnVal = 21;
        if (checkId.contentEquals("23O")) returnVal = 22;
        if (checkId.contentEquals("24O")) returnVal = 23;
        if (checkId.contentEquals("25O")) returnVal = 24;
        if (checkId.contentEquals("26O")) returnVal = 25;
        if (checkId.contentEquals("27O")) returnVal = 26;
        if (checkId.contentEquals("28O")) returnVal = 27;
        if (checkId.contentEquals("29O")) returnVal = 28;
        if (checkId.contentEquals("30O")) returnVal = 29;
        if (checkId.contentEquals("31O")) returnVal = 30;
        if (checkId.contentEquals("32O")) returnVal = 31;
        if (checkId.contentEquals("33O")) returnVal = 32;
        if (checkId.contentEquals("34O")) returnVal = 33;
        if (checkId.contentEquals("35O")) returnVal = 34;
        if (checkId.contentEquals("36O")) returnVal = 35;
        if (checkId.contentEquals("37O")) returnVal = 36;
        if (checkId.contentEquals("38O")) returnVal = 37;
        if (checkId.contentEquals("39O")) returnVal = 38;
        // The suffix switches from O to N here, but the index is still the number minus one: "40N"
        // gives 39 and "66N" gives 65. A number with the wrong suffix, such as "40O" or "01N",
        // matches nothing and gives 0.
        if (checkId.contentEquals("40N")) returnVal = 39;
        if (checkId.contentEquals("41N")) returnVal = 40;
        if (checkId.contentEquals("42N")) returnVal = 41;
        if (checkId.contentEquals("43N")) returnVal = 42;
        if (checkId.contentEquals("44N")) returnVal = 43;
        if (checkId.contentEquals("45N")) returnVal = 44;
        if (checkId.contentEquals("46N")) returnVal = 45;
        if (checkId.contentEquals("47N")) returnVal = 46;
        if (checkId.contentEquals("48N")) returnVal = 47;
        if (checkId.contentEquals("49N")) returnVal = 48;
        if (checkId.contentEquals("50N")) returnVal = 49;
        if (checkId.contentEquals("51N")) returnVal = 50;
        if (checkId.contentEquals("52N")) returnVal = 51;
        if (checkId.contentEquals("53N")) returnVal = 52;
        if (checkId.contentEquals("54N")) returnVal = 53;
        if (checkId.contentEquals("55N")) returnVal = 54;
        if (checkId.contentEquals("56N")) returnVal = 55;
        if (checkId.contentEquals("57N")) returnVal = 56;
        if (checkId.contentEquals("58N")) returnVal = 57;
        if (checkId.contentEquals("59N")) returnVal = 58;
        if (checkId.contentEquals("60N")) returnVal = 59;
        if (checkId.contentEquals("61N")) returnVal = 60;
        if (checkId.contentEquals("62N")) returnVal = 61;
        if (checkId.contentEquals("63N")) returnVal = 62;
        if (checkId.contentEquals("64N")) returnVal = 63;
        if (checkId.contentEquals("65N")) returnVal = 64;
        if (checkId.contentEquals("66N")) returnVal = 65;
        // Holds the value set by the single matching check, or 0 if none matched.
        return returnVal;
    }

    // Picks the localized book-name array for the given Bible version; defaults to R.array.livros
    public static String[] getBookNames(String currentBible, Context context) {
        // Loaded up front, so this array is the result for any key that no branch below matches,
        // for example an empty string or an unlisted version.
        String[] bookNames = context.getResources().getStringArray(R.array.livros);
        // Checked first, and "sqlite" is matched as a substring. Any key containing that text gets
        // the Portuguese names, even one that also names another language. currentBible must not
        // be null, or this first contentEquals call throws NullPointerException.
        if (currentBible.contentEquals("portuguese") || currentBible.contentEquals("nvipt") || currentBible.contentEquals("kja")  || currentBible.contentEquals("ptrecebida") || currentBible.contentEquals("ptantiga") || currentBible.contains("sqlite")  ) {
            bookNames = context.getResources().getStringArray(R.array.livros_pt);
        } else if (currentBible.contentEquals("spanish_reina_valera_1909") || currentBible.contentEquals("spanish_reina_valera_nt_1858") || currentBible.contentEquals("spanish_sagradas_escrituras_1569")) {
            bookNames = context.getResources().getStringArray(R.array.livros_es);
        } else if (currentBible.contentEquals("albanian")) {
            bookNames = context.getResources().getStringArray(R.array.livros_al);
        } else if (currentBible.contentEquals("arabic_svd")) {
            bookNames = context.getResources().getStringArray(R.array.livros_ar);
        } else if (currentBible.contentEquals("chinese_ncv") || currentBible.contentEquals("chinese_union_s") || currentBible.contentEquals("chinese_ncv_s") || currentBible.contentEquals("chinese_union")) {
            bookNames = context.getResources().getStringArray(R.array.livros_cn);
        } else if (currentBible.contentEquals("czech_bkr")) {
            bookNames = context.getResources().getStringArray(R.array.livros_cz);
        } else if (currentBible.contentEquals("danish")) {
            bookNames = context.getResources().getStringArray(R.array.livros_dk);
        } else if (currentBible.contentEquals("dutch_svv")) {
            bookNames = context.getResources().getStringArray(R.array.livros_nl);
        } else if (currentBible.contentEquals("finnish_1776") || currentBible.contentEquals("finnish_pr_1938")) {
            bookNames = context.getResources().getStringArray(R.array.livros_fi);
        } else if (currentBible.contentEquals("french_lsg") || currentBible.contentEquals("french_martin_1744") || currentBible.contentEquals("french_ostervald_1996")) {
            bookNames = context.getResources().getStringArray(R.array.livros_fr);
        } else if (currentBible.contentEquals("german_elberfelder_1871") || currentBible.contentEquals("german_elberfelder_1905") || currentBible.contentEquals("german_luther_1545") || currentBible.contentEquals("german_luther_1912")) {
            bookNames = context.getResources().getStringArray(R.array.livros_de);
        } else if (currentBible.contentEquals("hungarian_karoli")) {
            bookNames = context.getResources().getStringArray(R.array.livros_hu);
        } else if (currentBible.contentEquals("italian_diodati_1649") || currentBible.contentEquals("italian_riveduta_1927")) {
            bookNames = context.getResources().getStringArray(R.array.livros_it);
        } else if (currentBible.contentEquals("latin_nova_vulgata") || currentBible.contentEquals("latin_vulgata_clementina")) {
            bookNames = context.getResources().getStringArray(R.array.livros_la);
        } else if (currentBible.contentEquals("maori")) {
            bookNames = context.getResources().getStringArray(R.array.livros_mo);
        } else if (currentBible.contentEquals("norwegian")) {
            bookNames = context.getResources().getStringArray(R.array.livros_no);
        } else if (currentBible.contentEquals("romanian_cornilescu")) {
            bookNames = context.getResources().getStringArray(R.array.livros_ro);
        } else if (currentBible.contentEquals("russian_synodal_1876") || currentBible.contentEquals("russian_makarij")) {
            bookNames = context.getResources().getStringArray(R.array.livros_ru);
        } else if (currentBible.contentEquals("swedish_1917")) {
            bookNames = context.getResources().getStringArray(R.array.livros_se);
        } else if (currentBible.contentEquals("swedish_1917")) {
            bookNames = context.getResources().getStringArray(R.array.livros_se);
        } else if (currentBible.contentEquals("tagalog_1905")) {
            bookNames = context.getResources().getStringArray(R.array.livros_ta);
        } else if (currentBible.contentEquals("ukrainian_1871")) {
            bookNames = context.getResources().getStringArray(R.array.livros_ur);
        } else if (currentBible.contentEquals("vietnamese_1934")) {
            bookNames = context.getResources().getStringArray(R.array.livros_vt);
        }
        // Returns the array just read from resources. Each call performs a fresh resource lookup,
        // with nothing cached between calls.
        return bookNames;
    }

}
