package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;

import java.util.ArrayList;

/**
 * Section headings of the nvipt version, read from the asset headings/nvipt.txt in the line format
 * described in AlmeidaVerseLoader.
 */
public class NvIptVerseReader {

    static final String ASSET = "headings/nvipt.txt";

    /**
     * @param key "book@chapter@", e.g. "01O@1@"
     * @return the chapter's headings in file order; empty when the asset is missing
     */
    public static ArrayList<String> getHeadings(Context context, String key) {
        return AlmeidaVerseLoader.readHeadings(context, ASSET, key);
    }
}
