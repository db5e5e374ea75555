/*
 * Shows the introduction to one Bible book, chosen by the "livro" extra. onCreate reads the
 * preferences for the theme, the Bible version and the ad purchase, and then picks a layout with
 * or without an ad. It sets the title, starts a background image download and calls loadContent.
 * loadContent reads the book's XML from a PT or EN asset folder, and parseXml fills the text views
 * and gathers passage entries into clickable bulleted links. Tapping a link saves its book,
 * chapter and verse to preferences and opens YourAppMainActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IntroducaoGeralActivity extends AppCompatActivity {

    /**
     * Book names indexed by ResourceHelper.getBookIndex of a book id, used for the title.
     */
    String[] bookNames;
    Integer mode;
    /**
     * Latest values from the cap and ver tags. Each ver end tag turns them into an entry.
     */
    Integer chapter;
    Integer verse;
    String imageUrl;
    String bibleVersion;
    String bookId;
    ImageView imageView;
    Boolean noAds;
    TextView authorView;
    TextView dateView;
    TextView keyPassageView;
    TextView sourcesView;
    TextView charactersView;
    TextView summaryView;
    TextView curiosityView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    // Text of the last XML text event and the last title read
    private String currentText;
    private String currentTitle;
    /**
     * Item texts joined with newlines until a fontes or curiosidades end tag uses and resets them.
     * At the end of parsing it is reused for the link titles.
     */
    String accumulatedText="";
    /**
     * One entry per ver end tag, in document order. The index matches the line position in the
     * link list.
     */
    ArrayList<VerseEntry> verses = new ArrayList<VerseEntry>();

    private BackupManager backupManager;

    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);

        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The theme has to be set before setContentView for the inflated views to use it.
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = ResourceHelper.getBookNames(bibleVersion, this);

        // With the ad purchase the layout has no ad, and adView stays null, which the lifecycle
        // methods check.
        noAds=prefs.getBoolean("compra_noads", false);
        if (mode >= 1)
            setTheme(ResourceHelper.getThemeId(mode,false));

        if (noAds)
            setContentView(R.layout.activity_introducao_geral_noads);
        else
            setContentView(R.layout.activity_introducao_geral);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e){};
        // Hidden, so its placeholder click handler never fires.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        authorView = (TextView) findViewById(R.id.subautor);
        dateView = (TextView) findViewById(R.id.subdata);
        keyPassageView = (TextView) findViewById(R.id.subpchave);
        sourcesView = (TextView) findViewById(R.id.subfontes);
        charactersView = (TextView) findViewById(R.id.subperson);
        summaryView = (TextView) findViewById(R.id.subresumo);
        curiosityView = (TextView) findViewById(R.id.subcurio);
        imageView = (ImageView) findViewById(R.id.event_image);

        // Default book id, replaced by the "livro" extra when extras exist.
        bookId="01O";
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            // Any failure here leaves the title and image unset, while loadContent still runs with
            // the current bookId.
            try {
                bookId = extras.getString("livro");
                setTitle(bookNames[ResourceHelper.getBookIndex(bookId)]);
                // Built from the book id and downloaded by ImageLoadTask off the main thread.
                imageUrl = "http://static.app-assets.example/res/drawable/introducao/" + bookId + ".jpg";
                // Loading the book image
                new ImageLoadTask(imageView).execute(imageUrl);
            } catch (Exception ex) {
                /* EMPTY */
            }
        }
        // Reads and parses the asset on the main thread before the ad request.
        loadContent();
        if (!noAds) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    private void loadContent() {
        // The asset name is the book id plus ".xml". For example, "01O" reads "01O.xml".
        String xml = readAssetXml(bookId+".xml");
        // A book without an introduction asset leaves the fields as the layout shows them.
        if (xml != null) parseXml(xml);

    }

    /**
     * Returns the asset's text, or null on any IOException, such as a missing file. The buffer is
     * sized from available() and filled with a single read, then decoded with the platform default
     * charset.
     */
    private String readAssetXml(String xml_filename) {
        String json = null;
        AssetManager assetManager = getApplicationContext().getAssets();
        InputStream jsonStream = null;
        try {
            // Pick the asset folder from the Bible version.
            String language = (bibleVersion.contentEquals ("portuguese") || bibleVersion.contentEquals("kja") || bibleVersion.contentEquals (
                    "ptrecebida") || bibleVersion.contentEquals ("ptantiga") || bibleVersion.contains ("sqlite") || bibleVersion
                    .contains("nvipt") || bibleVersion.contains("apostolica")) ? "PT" : "EN";

            // For example, version "kja" and file "01O.xml" open "introducao/PT/01O.xml". Any
            // version not matched above uses the EN folder.
            jsonStream = assetManager.open("introducao/" + language + "/" + xml_filename);
            int size = jsonStream.available();
            byte[] buffer = new byte[size];
            jsonStream.read(buffer);
            json = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (jsonStream != null) {
                try {
                    jsonStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
    /**
     * Walks the pull events once. Each TEXT event overwrites currentText, and each END_TAG routes
     * it by tag name. So a field's value is the last text before its closing tag, and container
     * tags rely on accumulatedText instead.
     */
    public void parseXml ( String xml_text ){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Specifies that the parser produced by this factory will provide support for XML namespaces.
            factory.setNamespaceAware(true);
            // Creates a new instance of a XML pull parser using the currently configured factory features.
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xml_text));
            int eventType = xpp.getEventType();

            // begin document
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The name is null for text events, but it is only used for END_TAG events.
                String tagName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Found a start tag
                        break;
                    case XmlPullParser.TEXT:
                        // Found text
                        currentText = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Found an end tag
                        if (tagName.equalsIgnoreCase("autor")) {
                            authorView.setText(currentText);
                        }
                        if (tagName.equalsIgnoreCase("data")) {
                            dateView.setText(currentText);
                        }
                        if (tagName.equalsIgnoreCase("pchave")) {
                            keyPassageView.setText(currentText);
                        }
                        if (tagName.equalsIgnoreCase("personagens")) {
                            charactersView.setText(currentText);
                        }
                        if (tagName.equalsIgnoreCase("resumo")) {
                            summaryView.setText(currentText);
                        }
                        if (tagName.equalsIgnoreCase("titulo")) {
                            // The title is held until the next ver tag builds an entry.
                            currentTitle = currentText;
                        }

                        if (tagName.equalsIgnoreCase("cap")) {
                            // The text must be a decimal integer. Anything else throws
                            // NumberFormatException, which neither catch clause below handles.
                            chapter = Integer.valueOf(currentText);
                        }
                        // Builds an entry from the last titulo and cap seen, so each passage needs
                        // titulo and cap before ver. For example, titulo "A", cap 3 and ver 5 give
                        // ("A", 3, 5).
                        if (tagName.equalsIgnoreCase("ver")) {
                            verse = Integer.valueOf(currentText);
                            VerseEntry entry = new VerseEntry(currentTitle, chapter, verse);
                            verses.add(entry);
                        }
                        // For example, items "a" and then "b" give "a\nb".
                        if (tagName.equalsIgnoreCase("item")) {
                            if (accumulatedText.contentEquals("")) {
                                accumulatedText = currentText;
                            } else {
                                accumulatedText = accumulatedText + "\n" + currentText;
                            }
                        }

                        // Items closed before fontes go to the sources view, and later items go to
                        // curiosities, because each consumer resets the text.
                        if (tagName.equalsIgnoreCase("fontes")) {
                            sourcesView.setText(buildBulletList(accumulatedText));
                            accumulatedText="";
                        }

                        if (tagName.equalsIgnoreCase("curiosidades")) {
                            curiosityView.setText(buildBulletList(accumulatedText));
                            accumulatedText = "";
                        }
                        Log.d("introducao", "Text " + xpp.getText());
                        break;
                }
                // Get the next event
                eventType = xpp.next();
            } // End of document
            Log.d("introducao", "End document");
            // After parsing, one link view is appended to this container. It is added even when
            // there are no entries and it stays empty.
            LinearLayout background = (LinearLayout) findViewById(R.id.linearpontos);
            TextView LinkTextView = new TextView(this);

            // Uses the Material medium text style from API 21, and 16 sp before that.
            if (Build.VERSION.SDK_INT >= 21) {
                LinkTextView.setTextAppearance(this,
                        android.R.style.TextAppearance_Material_Medium);
            } else {
                LinkTextView.setTextSize(16.0f);
            }


            // Joins the entry titles one per line. A title containing a newline would shift every
            // later link onto the wrong entry.
            accumulatedText="";
            for (int i=0; i<verses.size(); i++) {
                if (accumulatedText.contentEquals("")) {
                    accumulatedText = verses.get(i).title;
                } else {
                    accumulatedText = accumulatedText + "\n" + verses.get(i).title;
                }
            }
            // Without LinkMovementMethod, the ClickableSpans would not get clicks.
            LinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
            if (!verses.isEmpty())
                LinkTextView.setText(buildVerseLinks(accumulatedText));


            background.addView(LinkTextView);

        } catch(XmlPullParserException e){
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits on newlines and gives each line a BulletSpan. Lines are joined back with no trailing
     * newline, so "a\nb" becomes two bulleted lines.
     */
    private SpannableStringBuilder buildBulletList(String inputText) {
        String[] elements = inputText.split("\n");
        // The 10 dp bullet gap is converted to pixels, for example 20 at density 2.0.
        int bulletGapWidth = (int) dpToPx(10);

        SpannableStringBuilder bulletList = new SpannableStringBuilder();
        for (int i = 0; i < elements.length; i++) {
            String line = elements[i];
            SpannableString lineSpan = new SpannableString(line);
            lineSpan.setSpan(new BulletSpan(bulletGapWidth),
                    0, line.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bulletList.append(lineSpan);
            if (i + 1 < elements.length)
                bulletList.append("\n");
        }
        return bulletList;
    }

    /**
     * Like buildBulletList, but each line carries its own newline inside the span and a separator
     * is added between lines. So "A\nB" becomes "A\n\nB\n", and each span covers a title and its
     * newline.
     */
    private SpannableStringBuilder buildVerseLinks(String inputText) {
        String[] elements = inputText.split("\n");
        int bulletGapWidth = (int) dpToPx(10);

        SpannableStringBuilder bulletList = new SpannableStringBuilder();
        for (int i = 0; i < elements.length; i++) {
            // Copied to a final variable so the click handler can index verses with it.
            final int position=i;
            String line = elements[i] + "\n";
            SpannableString lineSpan = new SpannableString(line);
            lineSpan.setSpan(new BulletSpan(bulletGapWidth),
                    0, line.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lineSpan.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Log.v("introducao", "cliquei");

                    // Tell YourAppMainActivity which passage to display:
                    prefsEditor.putString("livro", bookId);
                    // Reads the chosen entry's chapter and verse from verses at the line's
                    // position.
                    prefsEditor.putInt("cap", verses.get(position).chapter);
                    prefsEditor.putInt("ver", verses.get(position).verse);

                    // Commit data to shared preferences
                    prefsEditor.commit();

                    // Call Backup manager
                    backupManager.dataChanged();

                    Intent intent = new Intent(getApplicationContext(), YourAppMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            }, 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            bulletList.append(lineSpan);
            if (i + 1 < elements.length)
                bulletList.append("\n");
        }
        return bulletList;
    }

    /**
     * Downloads a URL into a bitmap on a background thread and sets it on the given ImageView in
     * onPostExecute, on the main thread. Any failure yields null, which clears the image.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;
        public ImageLoadTask(ImageView img) {
            imageView = img;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlOfImage = urls[0];
            Bitmap logo = null;
            InputStream is = null;
            try {
                is = new URL(urlOfImage).openStream();
                // Decode an input stream into a bitmap.
                logo = BitmapFactory.decodeStream(is);
            } catch (Exception e) { // Catch the download exception
                return logo;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return logo;
        }
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }


    /**
     * Scales dp by the display density. For example, 10 dp at density 1.5 gives 15.0.
     */
    private float dpToPx(int dp) {
        return getResources().getDisplayMetrics().density * dp;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (adView != null) {
            // adView is null in the no-ads layout, hence the checks here and in onDestroy and
            // onResume.
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
    }

}
