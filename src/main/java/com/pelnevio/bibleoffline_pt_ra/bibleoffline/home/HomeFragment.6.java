package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube.PopUPYoutubeActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomeFragment extends Fragment {

    Boolean audioPurchased;
    Float lineSpacing;
    Button btnplaypause;
    HorizontalScrollView scrollView;
    TextView[] tv;
    FloatingActionButton primary;
    FloatingActionButton secondary;
    ScrollView scrollContainer;
    private Context appContext;
    String[] markersText;
    Integer[] htmlmarkers;
    EditText txtAnotacoes;
    android.support.v7.app.d correctionDialog;
    int[] selectedVerses;
    View rootview;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager bkpmgr;
    private ViewGroup mContainer;
    LinearLayout content;
    BibleDatabaseHelper bibleDatabaseHelper;
    ApostolicaDatabaseHelper apostolicaDatabaseHelper;
    String[] bookNames;
    String livro;
    String cor;
    String nomelivro;
    String version;
    String selectedVerse;
    String vcapitulo;
    Integer capitulo;
    Integer modonoturno;
    Integer VerseCount;
    Integer maiuscula;

    int yellowColor = Color.parseColor("#fef566");
    int blueColor =  Color.parseColor("#6dcff6");
    int greenColor = Color.parseColor("#add578");
    int redColor = Color.parseColor("#ee6a50");
    int orangeColor = Color.parseColor("#f8af61");
    int pinkColor = Color.parseColor("#f198c0");
    int purpleColor = Color.parseColor("#8592c8");


    /**
     * Fetches the first URL with a GET and returns the response body as a string on HTTP 200, or
     * null on any other status or on a protocol or I/O error. The result is not used by the
     * caller.
     */
    class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            HttpClient client = new DefaultHttpClient();
            HttpGet uri;
            ByteArrayOutputStream out = null;
            try {
                uri = new HttpGet(urls[0]);
                HttpResponse response = client.execute(uri);
                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    out = new ByteArrayOutputStream();
                    // The whole body is buffered in memory, and toString() decodes it with the
                    // platform default charset.
                    response.getEntity().writeTo(out);
                    out.close();

                    return out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Opens the correction dialog only when exactly one verse is selected; otherwise it shows a
     * message. Either way the toolbar is hidden and the selection is cleared afterwards.
     */
    private void ShowCOrrectionDialog() {

        selectedVerse = "";
        String Textoversiculo = "";
        String v = "";
        int c1 = 0;
        String[] Valores;

        // Only one selected verse can be corrected at a time; count the selection
        for (int i = 0; i < VerseCount; i++) {

            if (selectedVerses[i] == 1) {
                v = v + "-" + (i + 1);
                // Verse text is expected as "<number>. <text>". The part before the first ". "
                // becomes selectedVerse, for example "12" from "12. In the beginning".
                Valores = tv[i].getText().toString().split("\\. ");

                // This strips the "<number>. " prefix by verse index: "5. " is 3 chars, "12. " is
                // 4 and "100. " is 5. A text that does not start this way loses the wrong
                // characters.
                if (i < 9) {
                    Textoversiculo = tv[i].getText().toString().substring(3);
                } else if (i < 99) {
                    Textoversiculo = tv[i].getText().toString().substring(4);
                } else {
                    Textoversiculo = tv[i].getText().toString().substring(5);
                }

                selectedVerse = Valores[0];
                c1++;
            }

        }

        // With several verses selected, Textoversiculo and selectedVerse hold only the last one,
        // so the dialog is allowed only for a count of exactly one.
        if (c1 == 1) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //inflate from custom xml
            View view = inflater.inflate(R.layout.correcao_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));

            TextView txtversiculo = (TextView) view.findViewById(R.id.versiculo);
            Button btncancel = (Button) view.findViewById(R.id.btncancel);
            Button btnsalvar = (Button) view.findViewById(R.id.btnsave);
            txtAnotacoes = (EditText) view.findViewById(R.id.txtanotacoes);
            txtAnotacoes.setText(Textoversiculo);

            txtversiculo.setText(bookNames[ResourceHelper.getBookIndex(livro)] + ": " + capitulo + "." + selectedVerse);

            android.support.v7.app.d.a builder = new android.support.v7.app.d.a(getActivity());

            builder.b(view);
            correctionDialog = builder.b();


            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    correctionDialog.cancel();
                }
            });

            btnsalvar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isNetworkAvailable()) {

                        // Get the version name of the current App
                        String versioncode = "1";
                        PackageManager pm = getActivity().getPackageManager();
                        PackageInfo pi = null;
                        try {
                            pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
                            versioncode = pi.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }


                        try {

                            // Send the correction to the server
                            HttpClient Client = new DefaultHttpClient();
                            // Only the app version name and the edited text are URL-encoded.
                            // version, livro, capitulo and selectedVerse are inserted as they
                            // stand.
                            String SetServerStringaa = "token=YOUR_API_TOKEN" +
                                    "&versao=" + version +
                                    "&vapp=" + URLEncoder.encode(versioncode) +
                                    "&livro=" + livro +
                                    "&capitulo=" + capitulo +
                                    "&versiculo=" + selectedVerse +
                                    "&text=" + URLEncoder.encode(txtAnotacoes.getText().toString());


                            String SetServerString = "https://www.corrections.example/ws/insere_correcao.php?" + SetServerStringaa;
                            Log.v("MyActivity", SetServerString);

                            // The request runs asynchronously. The "sent" message and the dismiss
                            // below happen immediately, whatever the server answers.
                            new DownloadTask().execute(SetServerString);


                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }

                        Snackbar.a(getView(), getString(R.string.correcaosend), Snackbar.LENGTH_LONG)
                                .b();
                        correctionDialog.dismiss();

                    } else {
                        Snackbar.a(getView(), getString(R.string.correcaocone), Snackbar.LENGTH_LONG)
                                .b();
                    }

                }
            });


            correctionDialog.show();


        } else {
            Snackbar.a(getView(), getString(R.string.correcaomais), Snackbar.LENGTH_LONG)
                    .b();
        }

        // This runs on both paths, including after the dialog is shown, so the toolbar is already
        // hidden while the user edits.
        Animation animSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        scrollView.startAnimation(animSlideOut);
        scrollView.setVisibility(HorizontalScrollView.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            scrollContainer.setVisibility(ScrollView.INVISIBLE);

        }

        resetSelection();

    }

    private void bookmarkSelected() {

        // Records which verses this call bookmarked so that undo removes only those. The loop runs
        // to VerseCount, so VerseCount must not exceed selectedVerses.length.
        final int[] c = new int[selectedVerses.length];

        for (int i = 0; i < VerseCount; i++) {
            c[i] = 0;

            if (selectedVerses[i] == 1) {

                String tentativabm = tv[i].getText().toString();
                String[] Valoresbm = tentativabm.split("\\.");
                // Example: with book index 5, chapter 3 and verse text "7. And God said" the key
                // is "bookmark_5_3_7". Bookmarking the same verse again overwrites that key.
                String keybm = bookNames[ResourceHelper.getBookIndex(livro)] + " " + capitulo + ": " + tentativabm;

                prefsEditor.putString("bookmark_" + ResourceHelper.getBookIndex(livro) + "_" + capitulo + "_" + Valoresbm[0], keybm);
                // Each bookmark is committed one by one, and the backup manager is told so the
                // change is included in the next backup.
                prefsEditor.commit();
                bkpmgr.dataChanged();

                c[i] = 1;

            }
        }

        Snackbar.a(rootview, getString(R.string.bookmarkm), Snackbar.LENGTH_LONG)
                .a(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Undo re-reads the verse number from tv at tap time. Clearing c[i] makes
                        // a second tap on undo do nothing.
                        for (int i = 0; i < VerseCount; i++) {

                            if (c[i] == 1) {

                                String[] Valoresbm = tv[i].getText().toString().split("\\.");

                                prefsEditor.remove("bookmark_" + ResourceHelper.getBookIndex(livro) + "_" + capitulo + "_" + Valoresbm[0]);
                                prefsEditor.commit();
                                bkpmgr.dataChanged();

                                c[i] = 0;

                            }
                        }

                    }
                })

                .b();


        Animation animSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        scrollView.startAnimation(animSlideOut);
        scrollView.setVisibility(HorizontalScrollView.INVISIBLE);
        if (version.contentEquals("apostolica")) {
            scrollContainer.setVisibility(ScrollView.INVISIBLE);

        }

        resetSelection();


    }

    /**
     * Restores each selected verse to its stored look and clears its selected flag. Then it brings
     * the floating buttons back when neither the toolbar nor the audio player is showing. All
     * exceptions are swallowed, so a partial reset is possible.
     */
    private void resetSelection() {

        try {

            for (int i = 0; i < VerseCount; i++) {
                if (selectedVerses[i] == 1) {

                    // Highlight keys use the 1-based verse number, for example "cores_5_3_8" for
                    // index 7. An empty or unknown colour name clears the background.
                    cor = prefs.getString("cores_" + ResourceHelper.getBookIndex(livro) + "_" + capitulo + "_" + (i + 1), "");

                    //NIV
                    if (version.contentEquals("niv")) {
                        // For niv, a verse with markers gets its HTML text back, which undoes any
                        // styling applied while it was selected.
                        if (htmlmarkers[i] > 0) {
                            tv[i].setText(Html.fromHtml(markersText[i]));
                        }
                    }


                    if (cor.contentEquals("amarelo")) {
                        tv[i].setBackgroundColor(yellowColor);
                        // Only yellow forces black text in night mode; the other colours keep the
                        // current text colour.
                        if (modonoturno == 1) {
                            tv[i].setTextColor(Color.BLACK);
                        }

                    } else if (cor.contentEquals("azul")) {
                        tv[i].setBackgroundColor(blueColor);
                    } else if (cor.contentEquals("verde")) {
                        tv[i].setBackgroundColor(greenColor);
                    } else if (cor.contentEquals("laranja")) {
                        tv[i].setBackgroundColor(orangeColor);
                    } else if (cor.contentEquals("rosa")) {
                        tv[i].setBackgroundColor(pinkColor);
                    } else if (cor.contentEquals("roxo")) {
                        tv[i].setBackgroundColor(purpleColor);
                    } else if (cor.contentEquals("vermelho")) {
                        tv[i].setBackgroundColor(redColor);
                    } else {

                        tv[i].setBackgroundDrawable(null);


                    }

                    selectedVerses[i] = 0;

                }
            }

        } catch (Exception e) {

        }

        try {
            // Callers usually hide scrollView before calling this, so this branch is often skipped
            // while the button restore below still runs.
            if (scrollView.getVisibility() == (HorizontalScrollView.VISIBLE)) {
                Animation animSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                scrollView.startAnimation(animSlideOut);
                scrollView.setVisibility(HorizontalScrollView.INVISIBLE);
                if (version.contentEquals("apostolica")) {
                    scrollContainer.setVisibility(ScrollView.INVISIBLE);
                }


            }

            if (scrollView.getVisibility() == (HorizontalScrollView.INVISIBLE) && ((ViewGroup) getActivity().findViewById(R.id.playeraudio)).getVisibility() == LinearLayout.INVISIBLE) {

                if (secondary.getVisibility() == (FloatingActionButton.INVISIBLE)) {
                    Animation animGrow = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    secondary.startAnimation(animGrow);
                    secondary.setVisibility(FloatingActionButton.VISIBLE);
                    secondary.setClickable(true);


                }

                if (primary.getVisibility() == (FloatingActionButton.INVISIBLE)) {
                    Animation animGrow = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    primary.startAnimation(animGrow);
                    primary.setVisibility(FloatingActionButton.VISIBLE);
                    primary.setClickable(true);

                }
            }

            // Rebuilds the options menu so it reflects an empty selection.
            getActivity().invalidateOptionsMenu();

        } catch (Exception e) {

        }
    }

    /**
     * Plays the chapter audio, or downloads it when missing. When text is true, vTexto joins every
     * verse of the chapter, not only the selected ones, each preceded by a space.
     */
    private void playSelectedVerses(boolean text) {

        String vTexto = "";

        if (text) {
            try {

                for (int i = 0; i < VerseCount; i++) {
                    vTexto = vTexto + " " + tv[i].getText().toString();

                }

            } catch (Exception e) {

            }
        }

        // The permission is requested only on API 23 and up. Below that the condition is false and
        // playback proceeds.
        if (android.support.v4.app.a.b(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestStoragePermission();

        } else {

            // STORAGE permission has been granted, preview Storage.
            Log.i("MyActivity", "STORAGE permission has already been granted. Displaying Storage preview.");


            Log.i("MyActivity", version + " " + livro + " " + audioPurchased);

            // For niv, every book other than "01O" and "40N" needs audioPurchased before playing.
            // The remote config flag "campanhacrowd" chooses between the video popup and the
            // purchase dialog.
            if (version.contentEquals("niv") && !livro.contentEquals("01O") && !livro.contentEquals("40N") && !audioPurchased) {

                Log.i("MyActivity", "Vou ver se tem que comprar o audio antes de usar");

                com.google.firebase.remoteconfig.a remoteConfig = com.google.firebase.remoteconfig.a.a();
                Log.d("RemoteConfig", String.valueOf(remoteConfig.b("campanhacrowd")));

                final boolean CrowdFundingCampaign = remoteConfig.b("campanhacrowd");

                if (CrowdFundingCampaign) {

                    Intent myIntent = new Intent(getActivity(), PopUPYoutubeActivity.class);
                    startActivity(myIntent);

                } else {

                    new android.support.v7.app.d.a(getActivity())
                            .b(getString(R.string.nivbuydialogtext))
                            .a(getString(R.string.nivbuydialogtitle))
                            .a(true)
                            .a(getString(R.string.nivbuydialogviewprice),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            getActivity().getSupportFragmentManager().a()
                                                    .a(R.anim.bottom_up, R.anim.bottom_down)
                                                    .a(mContainer.getId(), new NivLiveBuyFragment())
                                                    .a((String) null)
                                                    .c();
                                        }
                                    })

                            .b(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                            .c();
                }

            } else {

                Log.i("MyActivity", "Audio comprado");

                File SDCardRoot = getActivity().getExternalFilesDir(null);

                // Example: version "niv", livro "01O" and capitulo 3 give <external files
                // dir>/<package>/niv/mp3/01O_3.mp3. playAudioFile builds the same path and must
                // stay in step with this one.
                File f = new File(SDCardRoot, "/" + getActivity().getPackageName() + "/" + version + "/mp3" + "/" + livro + "_" + capitulo + ".mp3");

                if (f.exists()) {

                    playAudioFile();

                } else {

                    downloadAudio(version, vTexto);

                }

            }

        }

        if (scrollView.getVisibility() == (HorizontalScrollView.VISIBLE)) {
            Animation animSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
            scrollView.startAnimation(animSlideOut);
            scrollView.setVisibility(HorizontalScrollView.INVISIBLE);

            if (version.contentEquals("apostolica")) {
                scrollContainer.setVisibility(ScrollView.INVISIBLE);

            }

        }

        // The selection is cleared even when a permission request is pending. The replay after a
        // grant does not depend on it, because vTexto covers all verses.
        resetSelection();

    }

    /**
     * Uses request code 0, which onRequestPermissionsResult matches to resume playback.
     */
    private void requestStoragePermission() {
        Log.i("MyActivity", "STORAGE permission has NOT been granted. Requesting permission.");

        try {
            if (android.support.v4.app.a.a(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user if the permission was not granted
                // and the user would benefit from additional context for the use of the permission.
                Log.i("MyActivity", "Displaying Storage permission rationale to provide additional context.");
                // The rationale stays on screen until the user taps it, and only that tap issues
                // the request.
                Snackbar.a(getView(), R.string.permission_storage_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .a(R.string.changelog_ok_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            0);
                                } catch (Exception e) {

                                }

                            }
                        })
                        .b();
            } else {

                // Storage permission has not been granted yet. Request it directly.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        try {
            Log.i("MyActivity", "Entrei no onRequestPermissionsResult. " + requestCode);
            // Only code 0 is handled here; any other code goes to the superclass.
            if (requestCode == 0) {
                // Received permission result for Storage permission.
                Log.i("MyActivity", "Received response for Storage permission request.");

                // Check if the only required permission has been granted
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage permission has been granted, preview Storage
                    Log.i("MyActivity", "Storage permission has now been granted. Showing preview.");
                    Snackbar.a(getView(), R.string.permision_available_storage,
                            Snackbar.LENGTH_SHORT)
                            .b();
                    // Retries playback with the verse text once storage access is granted.
                    playSelectedVerses(true);
                } else {
                    Log.i("MyActivity", "Storage permission was NOT granted.");
                    Snackbar.a(getView(), R.string.permissions_not_granted,
                            Snackbar.LENGTH_SHORT)
                            .b();
                }

            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Starts AudioPlaybackService for the current chapter file, then reads the file's album tag
     * and hands it to waitForAudioThenPlay. A missing file shows an error dialog instead.
     */
    private void playAudioFile() {
        try {

            android.support.v7.app.d.a builder;

            File SDCardRoot = getActivity().getExternalFilesDir(null);

            File f = new File(SDCardRoot, "/" + getActivity().getPackageName() + "/" + version + "/mp3" + "/" + livro + "_" + capitulo + ".mp3");

            if (f.exists()) {

                Intent svc = new Intent(appContext, AudioPlaybackService.class);
                // The service gets the path relative to getExternalFilesDir(null), not the
                // absolute file path.
                svc.putExtra("audio_url", "/" + getActivity().getPackageName() + "/" + version + "/mp3" + "/" + livro + "_" + capitulo + ".mp3");

                svc.putExtra("title_url", bookNames[ResourceHelper.getBookIndex(livro)] + " - " + capitulo);
                // livro and capitulo travel under the keys "01O" and "1"; the service has to read
                // these same keys.
                svc.putExtra("01O", livro);
                svc.putExtra("1", capitulo);
                svc.putExtra("speed", lineSpacing);

                svc.setAction("action_play");
                getActivity().startService(svc);

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                Uri uri = Uri.fromFile(f);

                mmr.setDataSource(getActivity(), uri);
                String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                // The service is already started at this point. The album tag may be null when the
                // file has none.
                waitForAudioThenPlay(album);

            } else {
                builder = new android.support.v7.app.d.a(appContext);
                builder.b(getString(R.string.audio_error))
                        .a(true)
                        .b(getString(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                builder.b().show();
            }

        } catch (Exception e) {

        }
    }




}
