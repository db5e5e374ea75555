package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;

public class HomeFragment extends Fragment {

    View rootView;
    String[] commentaries;
    String[] annotatedTexts;
    String[] boldNoteTexts;
    LinearLayout verseContainer;
    TextView[] verseViews;
    TextView[] commentViews;
    TextView[] noteViews;
    TextView[] copyrightViews;
    Cursor cursor;
    ProgressBar progressBar;
    /**
     * fontIndex selects from this array, so it must stay within 0..3.
     */
    Typeface[] typefaces =
            {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
    Integer nightMode;
    Float textSize;
    Integer navIndex;
    Integer fontIndex;
    Integer chapter;
    Integer verse;
    String bookCode;
    String version;
    LinearLayout contentLayout;
    LinearLayout bottomLayout;
    Integer chapterCount;
    Button actionButton;
    ArrayList<String> commentary;
    String annotationText;
    private SharedPreferences prefs;
    String highlightColor;
    /**
     * Highlight colors are parsed once, when the fragment is constructed.
     */
    int yellowColor = Color.parseColor("#fef566");
    int blueColor = Color.parseColor("#6dcff6");
    int greenColor = Color.parseColor("#add578");
    int redColor = Color.parseColor("#ee6a50");
    int orangeColor = Color.parseColor("#f8af61");
    int pinkColor = Color.parseColor("#f198c0");
    int purpleColor = Color.parseColor("#8592c8");
    boolean contentFlagPrimary;
    boolean contentFlagSecondary;
    boolean contentFlagTertiary;
    Integer verseCount;
    Integer[] htmlFlags;
    Boolean highlightSearch;
    Integer bottomPadding;
    String languageCode;
    private View.OnClickListener verseClickListener;
    private View.OnClickListener noteClickListener;
    private View.OnClickListener copyrightClickListener;
    private Context appContext;

    class LoadBibleTask extends AsyncTask {

        /**
         * This takes a String while the class extends the raw AsyncTask, whose callback takes an
         * Object, so this is an overload and not an override. It runs only when something calls it
         * directly.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

           try {



                // Converts a 12dp margin to pixels, with +0.5 rounding to the nearest whole pixel.
                // At density 2.0 this gives 24.5, which becomes 24.
                int verseH = (int) ((12 * getResources().getDisplayMetrics().density) + 0.5F);
                verseCount = cursor.getCount();
               if (version.contentEquals("niv")) {
                   for (int j = 0; j < cursor.getCount(); j++) {
                       cursor.moveToPosition(j);
                       Log.v("MyActivity", cursor.getString(3));
                       // Counts the note markers in the verse text. The limit -1 keeps trailing
                       // empty parts, so a marker at the very end still counts: "a<n>x</n>b<n>"
                       // splits into 3 parts, which gives 2.
                       int noteCount = cursor.getString(3).split("<n>", -1).length - 1;
                       htmlFlags[j] = noteCount;
                   }
               }

                // An empty chapter gets one placeholder view. The book number picks which of the
                // two strings is shown: 38 and below gives one, above 38 gives the other.
                if ((cursor.getCount()) == 0) {
                    verseViews = new TextView[1];
                    verseViews[0] = new TextView(appContext);
                    String bibleText;
                    if (ResourceHelper.getBookNumber(bookCode) <= 38) {
                        bibleText = getString(R.string.biblent);
                    } else {
                        bibleText = getString(R.string.biblevt);
                    }
                    verseViews[0].setText(Html.fromHtml(bibleText));
                    verseViews[0].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    verseViews[0].setTextSize(textSize);
                    verseViews[0].setTypeface(typefaces[fontIndex]);

                    // Night mode is the value 1. Any other value uses black text.
                    if (nightMode == 1) {
                        verseViews[0].setTextColor(Color.WHITE);
                    } else {
                        verseViews[0].setTextColor(Color.BLACK);
                    }

                    verseViews[0].isFocusable();

                    if (cursor.getCount() - 1 == 0) {
                        verseViews[0].setPadding(verseH, 0, verseH, bottomPadding);
                    } else {
                        verseViews[0].setPadding(verseH, 0, verseH, bottomPadding);
                    }

                    verseViews[0].setId(0);
                    verseContainer.addView(verseViews[0]);
                }
                // The extra content block is placed above the verses, and only when at least one
                // of the three flags is set.
                if (version.contentEquals("apostolica") &&
                        (contentFlagPrimary || contentFlagSecondary || contentFlagTertiary)) {
                    verseContainer.addView(contentLayout);
                }
                List<Integer> verseMins = new ArrayList<Integer>();
                List<Integer> verseMaxes = new ArrayList<Integer>();
                List<String> noteTexts = new ArrayList<String>();
                String localCommentary = null;
                try {
                    String baseDir = getActivity().getFilesDir().toString() +
                            "/unzipFolder/files/notas";
                    InputStream inputStream = new FileInputStream(
                            new File(baseDir + "/" + bookCode + ".json"));
                    // Sizes the buffer from available() and fills it with a single read. The whole
                    // file is expected to arrive in that one call.
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    localCommentary = new String(buffer, "UTF-8");
                    JSONArray jsObject = new JSONArray(localCommentary);
                    for (int n = 0; n < jsObject.length(); n++) {
                        // Integer.equals compares by value. When chapter is null, no entry
                        // matches.
                        if (Integer.valueOf(jsObject.getJSONObject(n).getString("cap")).equals(chapter)) {
                            verseMins.add(Integer.valueOf(jsObject.getJSONObject(n).getString("veri")));
                            verseMaxes.add(Integer.valueOf(jsObject.getJSONObject(n).getString("verf")));
                            noteTexts.add(jsObject.getJSONObject(n).getString("texto"));
                        }
                    }
                } catch (Exception ex) {
                }
                for (int m = 0; m < cursor.getCount(); m++) {
                    cursor.moveToPosition(m);
                    // Section headings are inserted before their verse only when chapterCount is
                    // 0, and only for the listed versions.
                    if (chapterCount == 0) {
                        if (version.contentEquals("portuguese") ||
                                version.contentEquals("kja") ||
                                version.contentEquals("ptrecebida") ||
                                version.contentEquals("ptantiga") ||
                                version.contains("sqlite") ||
                                version.contentEquals("niv") ||
                                version.contentEquals("nvipt") ||
                                version.contentEquals("nvies") ||
                                version.contentEquals("apostolica")) {
                            for (int l = 0; l < commentary.size(); l++) {
                                try {
                                    String[] commentarySplit = commentary.get(l).split("@");
                                    // Commentary entries are "@"-separated. Field 2 is the verse
                                    // number it precedes, field 3 is the bold heading and field 4
                                    // is the optional body. Only a NullPointerException is caught
                                    // here; a bad number or a short entry falls through to the
                                    // outer catch and ends the whole build.
                                    if (Integer.parseInt(commentarySplit[2])
                                            == Integer.parseInt(cursor.getString(2))) {
                                        commentViews[m] = new TextView(appContext);
                                        if(commentarySplit.length>4){
                                            commentViews[m].setText(Html.fromHtml(
                                                    "<b>" + commentarySplit[3]
                                                            + "</b><br />" + commentarySplit[4]));
                                        }else {
                                            commentViews[m].setText(Html.fromHtml(
                                                    "<b>" + commentarySplit[3] + "</b>"));
                                        }
                                        commentViews[m].setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.MATCH_PARENT,
                                                TableRow.LayoutParams.WRAP_CONTENT));
                                        commentViews[m].setTextSize(textSize + 7);
                                        // Horizontal padding uses the same 12dp margin as the
                                        // verses. The vertical 7 is raw pixels.
                                        commentViews[m].setPadding(verseH, 7, verseH, 7);
                                        commentViews[m].setTypeface(
                                                typefaces[fontIndex]);
                                        if (nightMode == 1) {
                                            commentViews[m].setTextColor(Color.WHITE);
                                        } else {
                                            commentViews[m].setTextColor(Color.BLACK);
                                        }
                                        commentViews[m].setId(m);
                                        verseContainer.addView(commentViews[m]);
                                    }
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                    }
                    if (localCommentary != null) {
                        for (int o = 0; o < verseMins.size(); o++) {
                            // Notes are matched by verse number m + 1, so cursor rows are assumed
                            // to run from verse 1 in order with no gaps.
                            int verses = m + 1;
                            if (verseMaxes.get(o).equals(verseMins.get(o))) {
                                if (verses == verseMins.get(o)) {
                                    if (commentaries[m] == null) {
                                        // A single-verse note reads "5 : text". A later match for
                                        // the same verse is prepended on a new line, so notes that
                                        // appear later in the file show first.
                                        commentaries[m] = verseMins.get(o) + " : "
                                                + noteTexts.get(o);
                                    } else {
                                        commentaries[m] = verseMins.get(o) + " : "
                                                + noteTexts.get(o) + "\n" + commentaries[m];
                                    }
                                }
                            } else {
                                for (int p = verseMins.get(o); p <= verseMaxes.get(o); p++) {
                                    if (verses == p) {
                                        if (commentaries[m] == null) {
                                            // A range note, for example veri 3 and verf 7, is
                                            // attached to each of verses 3 to 7 as "3-7 : text".
                                            commentaries[m] =
                                                    verseMins.get(o) + "-" + verseMaxes.get(o)
                                                            + " : "
                                                            + noteTexts.get(o);
                                        } else {
                                            commentaries[m] =
                                                    verseMins.get(o) + "-" + verseMaxes.get(o)
                                                            + " : "
                                                            + noteTexts.get(o)
                                                            + "\n" + commentaries[m];
                                        }
                                    }
                                }
                            }
                        }
                    }
                    verseViews[m] = new TextView(appContext);
                    if (version.contentEquals("niv")) {
                        if (htmlFlags[m] > 0) {
                            verseViews[m].setText(Html.fromHtml(
                                    "<b>" + cursor.getString(2) + ".</b> " +
                                            cursor.getString(3)
                                                    .replace("\ufffd", "à")
                                                    .replace("{~}", "")
                                                    .replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")
                            ));
                            // Same verse with each note's full text kept, shown as "{ note }" in
                            // bold. It is stored per row beside the collapsed form.
                            annotatedTexts[m] = "<b>" + cursor.getString(2) + ".</b> " +
                                    cursor.getString(3).replace("\ufffd", "à")
                                            .replace("{~}", "")
                                            .replaceAll("<n>", "<b>{ ")
                                            .replaceAll("</n>", " }</b>");
                            boldNoteTexts[m] = "<b>" + cursor.getString(2) + ".</b> " +
                                    cursor.getString(3)
                                            .replace("\ufffd", "à")
                                            .replace("{~}", "")
                                            .replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        } else {
                            verseViews[m].setText(Html.fromHtml(
                                    "<b>" + cursor.getString(2) + ".</b> " +
                                            cursor.getString(3)
                                                    .replace("\ufffd", "à")
                                                    .replace("{~}", "")
                                                    .replaceAll("(?<=<n>).*?(?=</n>)", "")
                            ));
                        }
                    } else if (version.contentEquals("apostolica")) {
                        String comment = "";
                        if (commentaries[m] != null) {
                            // An HTML entity for a speech-balloon symbol marks verses that have
                            // notes attached.
                            comment = "&#128172;";
                        }
                        String text = "<b>" + cursor.getString(2) + ".</b> " +
                                cursor.getString(3)
                                        .replace("\ufffd", "à")
                                        .replace("{~}", "")
                                        .replaceAll("(?<=<n>).*?(?=</n>)", "") + comment;
                        // In search-highlight mode, <J> spans are rendered in red. Otherwise the
                        // tags are left in the string.
                        if (highlightSearch) {
                            text = text.replace("<J>", "<font color=\"red\">")
                                    .replace("</J>", "</font>");
                        }
                        verseViews[m].setText(Html.fromHtml(text));

                    } else {
                        verseViews[m].setText(Html.fromHtml(
                                "<b>" + cursor.getString(2) + ".</b> " +
                                        cursor.getString(3)
                                                .replace("\ufffd", "à")
                                                .replace("{~}", "")
                                                .replaceAll("(?<=<n>).*?(?=</n>)", "")
                        ));
                    }
                    verseViews[m].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    // Text direction is set only on API levels that pass this check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        verseViews[m].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }

                    verseViews[m].setTextSize(textSize);
                    verseViews[m].setTypeface(typefaces[fontIndex]);

                    if (nightMode == 1) {
                        // Set night mode color
                        verseViews[m].setTextColor(Color.WHITE);
                    } else {
                        verseViews[m].setTextColor(Color.BLACK);
                    }

                    verseViews[m].isFocusable();
                    verseViews[m].setOnClickListener(verseClickListener);

                    if (m == cursor.getCount() - 1) {
                        verseViews[m].setPadding(verseH, 0, verseH, bottomPadding);
                    } else {
                        verseViews[m].setPadding(verseH, 0, verseH, bottomPadding);
                    }

                    verseViews[m].setId(m);

                    // Highlight key format is "cores_<book number>_<chapter>_<verse>". For book 1,
                    // chapter 3, verse 16 the key is "cores_1_3_16". The stored value is a
                    // Portuguese color name, and an empty string means no highlight.
                    highlightColor = prefs.getString("cores_" + ResourceHelper.getBookNumber(bookCode)
                            + "_" + chapter + "_"
                            + cursor.getString(2), "");

                    if (highlightColor.contentEquals("amarelo")) {
                        verseViews[m].setBackgroundColor(yellowColor);
                        // White night-mode text would be hard to read on the yellow background, so
                        // it switches back to black.
                        if (nightMode == 1) {
                            verseViews[m].setTextColor(Color.BLACK);
                        }
                    }
                    if (highlightColor.contentEquals("azul")) {
                        verseViews[m].setBackgroundColor(blueColor);
                    }
                    if (highlightColor.contentEquals("verde")) {
                        verseViews[m].setBackgroundColor(greenColor);
                    }
                    if (highlightColor.contentEquals("vermelho")) {
                        verseViews[m].setBackgroundColor(redColor);
                    }
                    if (highlightColor.contentEquals("laranja")) {
                        verseViews[m].setBackgroundColor(orangeColor);
                    }
                    if (highlightColor.contentEquals("rosa")) {
                        verseViews[m].setBackgroundColor(pinkColor);
                    }
                    if (highlightColor.contentEquals("roxo")) {
                        verseViews[m].setBackgroundColor(purpleColor);
                    }
                    verseContainer.addView(verseViews[m]);

                    // Annotation key format is "anotacoes_<book number>_<chapter>_<verse>". When
                    // present, a tappable label row is added under the verse.
                    annotationText = prefs.getString("anotacoes_" + ResourceHelper.getBookNumber(bookCode)
                            + "_" + chapter
                            + "_" + cursor.getString(2), "");

                    languageCode = cursor.getString(2);

                    if (annotationText != "") {
                        noteViews[m] = new TextView(appContext);
                        noteViews[m].setText(getString(R.string.anotacoes_texto));
                        noteViews[m].setLayoutParams(new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT));
                        noteViews[m].setTextSize(textSize);
                        noteViews[m].setTextColor(ResourceHelper.getThemeColor(appContext ,com.facebook.R.attr.colorAccent));
                        noteViews[m].setOnClickListener(noteClickListener);
                        noteViews[m].setId(m);

                        noteViews[m].setPadding(verseH, 0, verseH, 0);
                        verseContainer.addView(noteViews[m]);
                    }

                    if (m == (cursor.getCount() - 1)) {
                        verseContainer.addView(bottomLayout);
                        if (version.contentEquals("kja") ||
                                version.contentEquals("niv") ||
                                version.contentEquals("nvipt") ||
                                version.contentEquals("nvies") ||
                                version.contentEquals("ptrecebida") ||
                                version.contentEquals("ptantiga")
                                ) {
                            copyrightViews[m] = new TextView(appContext);

                            // This is the default notice text. The checks below replace it for the
                            // versions that have their own wording.
                            String copyrightText =
                                    "Copyright:<br>Direitos de Publicação da tradução da Bíblia King James Atualizada (KJA), cedidos pela Sociedade Bíblica Ibero-Americana e Abba Press do Brasil, para este aplicativo.<br>";
                            if (version.contentEquals("niv")) {
                                copyrightText = getString(R.string.nivpermission);
                            }
                            if (
                                    version.contentEquals("ptrecebida") ||
                                            version.contentEquals("ptantiga")
                                    ) {
                                copyrightText =
                                        "“O Projeto Almeida Recebida visa disponibilizar a " +
                                                "Bíblia em português usando como base o texto dos" +
                                                " reformadores protestantes. Esse é um projeto em" +
                                                " andamento. As duas versões disponíveis são a " +
                                                "Bíblia Almeida Antiga (versão de 1848), e a " +
                                                "Bíblia Almeida Recebida (PorAR). Para mais " +
                                                "informações, visite o site: " +
                                                "<a href=\"http://www.almeidarecebida.org\">" +
                                                "www.almeidarecebida.org</a>";
                            }
                            if (version.contentEquals("nvipt")) {
                                copyrightText = "Copyright: Bíblia Sagrada, Nova Versão " +
                                        "Internacional®, NVI® Copyright©" +
                                        " 1993, 2000 por Biblica, Inc.® Used by permission. All " +
                                        "rights reserved worldwide.";
                            }
                            if (version.contentEquals("nvies")) {
                                copyrightText =
                                        "Copyright: La Santa Biblia, Nueva Versión " +
                                                "Internacional® NVI® Copyright " +
                                                "© 1986, 1999, 2015 by Biblica, Inc.® Used by " +
                                                "permission. All rights reserved worldwide.";
                            }
                            copyrightViews[m].setText(
                                    Html.fromHtml(copyrightText));
                            copyrightViews[m].setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT));

                            copyrightViews[m].setTextSize(textSize);
                            copyrightViews[m].setBackgroundColor(Color.DKGRAY);
                            copyrightViews[m].setTextColor(Color.WHITE);

                            copyrightViews[m].setId(m);

                            // Padding is in raw pixels. The large bottom value leaves room below
                            // the notice at the end of the scroll.
                            copyrightViews[m].setPadding(5, 5, 5, 150);
                            copyrightViews[m].setOnClickListener(copyrightClickListener);
                            verseContainer.addView(copyrightViews[m]);
                        }
                    }
                }
                Log.v("MyActivity", "onCreateView 1 FIM VERSE");
                if (chapter == null) {
                    chapter = 1;
                }
                // All cursor reads must happen before this point. Nothing below touches the
                // cursor.
                cursor.close();
                // This listener fires on every layout pass. It scrolls only while navIndex is 1,
                // then resets navIndex to 0, so later layouts leave the user's scroll position
                // alone.
                verseContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (navIndex == 1) {
                                    // The saved verse defaults to 1. A value beyond the number of
                                    // verse views is reset to 1.
                                    verse = prefs.getInt("ver",
                                            1);
                                    int verseLocation[] = new int[2];
                                    int scrollViewLocation[] = new int[2];
                                    if(verse == null){
                                        verse = 1;
                                    }
                                    if(verseViews.length < verse){
                                        verse = 1;
                                    }
                                    if (verseViews.length > 0) {
                                        if (verseViews[verse - 1] != null) {
                                            if(verseViews.length < verse-1){
                                                verse = verseViews.length;
                                            }
                                            verseViews[verse - 1].getLocationOnScreen(verseLocation);
                                            ScrollView sv = (ScrollView) rootView.findViewById(
                                                    R.id.scrollView1);
                                            sv.getLocationOnScreen(scrollViewLocation);
                                            // Scrolls only when the target verse lies below the
                                            // top of the scroll view. The offset is the vertical
                                            // distance between the two on screen. Verse 1 goes
                                            // straight to the top.
                                            if (verseLocation[1] > scrollViewLocation[1]) {
                                                if (verse == 1) {
                                                    sv.scrollTo(0, 0);
                                                } else {
                                                    sv.scrollTo(0, verseLocation[1] -
                                                            scrollViewLocation[1]);
                                                }
                                            }
                                        }
                                    }
                                }
                                navIndex = 0;
                            }
                        });

                Log.v("Media", "Entrei final 4");

                Bundle arguments = getArguments();
                if (arguments != null) {
                    Log.v("Media", "Entrei final 5");
                    // When opened with "audiodownload" set to true, playback of the selected
                    // verses starts once the chapter has been built.
                    Boolean audiodownloadNow = arguments.getBoolean("audiodownload", false);
                    if (audiodownloadNow) {
                        playSelectedVerses(false);
                    }
                }

                // The progress bar is hidden only on this path. Any exception above skips this
                // line, and the catch below swallows it.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }


        }

    }

    /**
     * Loads the chapter off the UI thread. The progress bar is shown before the load, and
     * showVerses receives the result on the UI thread.
     */
    class DatabaseLoadTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object result) {
            // The result must be a String or null. Any other type throws ClassCastException here.
            showVerses((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            Log.v("MyActivity", "CarregaBanco onPreExecute");
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the worker thread, so loadDatabase must not touch views.
            return loadDatabase((Void[]) params);
        }

    }
}
