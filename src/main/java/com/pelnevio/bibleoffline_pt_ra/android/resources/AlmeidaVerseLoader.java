package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Section headings of the Almeida versions (portuguese, ptrecebida, ptantiga, sqlite and
 * apostolica files). They are read from the asset headings/almeida.txt, one heading a line:
 * "book@chapter@verse@title" or "book@chapter@verse@title@text", the heading standing before
 * that verse.
 */
public class AlmeidaVerseLoader {

    static final String ASSET = "headings/almeida.txt";

    /**
     * @param key "book@chapter@", e.g. "01O@1@"
     * @return the chapter's headings in file order; empty when the asset is missing
     */
    public static ArrayList<String> getHeadings(Context context, String key) {
        return readHeadings(context, ASSET, key);
    }

    /**
     * Lines of the given asset that start with key.
     */
    static ArrayList<String> readHeadings(Context context, String assetName, String key) {
        ArrayList<String> headings = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    headings.add(line);
                }
            }
        } catch (IOException e) {
            Log.v("VerseLoader", "No headings in " + assetName + ": " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return headings;
    }
}
