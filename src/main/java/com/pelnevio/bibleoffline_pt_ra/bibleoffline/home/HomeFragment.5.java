package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.pelnevio.bibleoffline_pt_ra.android.data.adapter.ContentAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareOptionsAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import java.util.Collections;
import java.util.List;

/**
 * Shows one chapter and acts on the selected verses. Position, notes and the current verse are
 * stored in shared preferences, and chapter changes replace this fragment with a new one.
 */
public class HomeFragment extends Fragment {

    // Globals
    Integer chapter;
    String bookCode;
    String version;
    CallbackManager callbackManager;
    ScrollView apostolicaScroll;
    Button button;

    // HTML text flags
    Integer[] htmlFlags;
    // Page
    Integer pageIndex;
    // Content
    String[] bookNames;
    String[] bookCodes;

    // Content
    int[] selectedVerses;
    /**
     * selectedVerses, verseViews and htmlFlags are indexed by verse number minus one and read for
     * indices below verseCount. A selectedVerses slot equal to 1 marks a selected verse.
     */
    Integer verseCount;
    Integer bookIndex;
    LinearLayout contentLayout;
    private ViewGroup container;

    // Animations
    HorizontalScrollView horizontalScroll;

    String languageCode;

    /**
     * chapterCount2 is compared with chapter as the last chapter of the current book.
     * bookChapterCount is written as the chapter to open in the previous book. If either is null,
     * the matching navigation does nothing.
     */
    Integer chapterCount2;
    Integer bookChapterCount;

    // Shared preferences
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    // Adapters
    ContentAdapter adapter;
    TextView commentaryText;
    // Dialogs
    EditText correctionInput;
    /**
     * correctionInput and correctionDialog are reused by the note dialog. Each call of
     * showNoteDialog replaces them.
     */
    AlertDialog correctionDialog;
    // Verse number the note is attached to
    String noteVerse;
    // Views
    TextView[] verseViews;
    // Index of the first selected verse
    Integer currentVerse;

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.changeFont:
                startActivity(new Intent(getActivity(), FontMainActivity.class));
                return true;

            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.changeVer:
                startActivity(new Intent(getActivity(), LangSplitDialogActivity.class));
                return true;

            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imageshare:
                shareVerses();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imagecopiar:
                copyVerses();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imageaudio:
                playSelectedVerses(true);
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imageclear:
                resetSelection();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imagereport:
                showCorrectionDialog();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imageanotacoes:
                showNoteDialog();
                return true;
            case com.pelnevio.bibleoffline_pt_ra.paid.R.id.imagebookmark:
                bookmarkSelected();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void openPreviousChapter() {

        // Back to first verse
        prefsEditor.putInt("ver", 1);
        pageIndex = 1;

        if (bookChapterCount != null) {
            if (chapter == 1) {

                // Index 0 wraps backwards to book code "66N", chapter 22.
                if (bookIndex == 0) {

                    // Wrap around to the last book
                    prefsEditor.putInt("cap", 22);
                    prefsEditor.putString("livro", "66N");
                    prefsEditor.commit();

                } else {
                    // Lands on the last chapter of the previous book, so bookChapterCount has to
                    // hold that book's chapter count here.
                    prefsEditor.putString("livro", ResourceHelper.getBookCode(bookIndex - 1));
                    prefsEditor.putInt("cap", bookChapterCount);
                    prefsEditor.commit();
                }
            } else {

                prefsEditor.putInt("cap", chapter - 1);
                prefsEditor.putString("livro", bookCode);

                prefsEditor.commit();
            }

            // commit() writes synchronously, so the new position is stored before the replacement
            // fragment is created. dataChanged only asks for a backup to be scheduled.
            backupManager.dataChanged();

            // Any failure here, such as getActivity() returning null after detach, is swallowed.
            // The stored position stays changed even if no new fragment is shown.
            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_in_right, com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_right)
                        .replace(container.getId(), new HomeFragment(), "maintag")
                        .addToBackStack((String) null)
                        .commit();
            } catch (Exception e) {

            }
        }
    }

    private void openNextChapter() {

        // Back to first verse
        pageIndex = 1;
        prefsEditor.putInt("ver", 1);

        if (chapterCount2 != null) {

            // Compares with intValue() because == on two Integer objects compares references,
            // which fails for values outside the small boxed cache even when the numbers match.
            if (chapter.intValue() == chapterCount2.intValue()) {

                // Index 65 is treated as the last book and wraps forward to "01O", chapter 1.
                if (bookIndex == 65) {
                    // Wrap around to the first book
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.putString("livro", "01O");
                    prefsEditor.commit();

                } else {

                    prefsEditor.putString("livro", ResourceHelper.getBookCode(bookIndex + 1));
                    prefsEditor.putInt("cap", 1);

                    prefsEditor.commit();
                }
            } else {

                prefsEditor.putInt("cap", chapter + 1);

                prefsEditor.putString("livro", bookCode);
                prefsEditor.commit();
            }
            backupManager.dataChanged();

            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_in_left, com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left)
                        .replace(container.getId(), new HomeFragment(), "maintag")
                        .addToBackStack((String) null)
                        .commit();
            } catch (Exception e) {

            }
        }


    }

    /**
     * Opens the apostolica subscription screen using the clicked view's context, so it does not
     * depend on the fragment being attached.
     */
    public class SubscribeClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            Intent intent = new Intent(v.getContext(), SubApostolicaActivity.class);
            v.getContext().startActivity(intent);


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards results to the Facebook CallbackManager so share dialog outcomes reach its
            // callbacks. Errors such as a null callbackManager are ignored.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }
    }

    private void showNoteDialog() {

        noteVerse = "";
        String verseNumbers = "";

        for (int i = 0; i < verseCount; i++) {

            if (selectedVerses[i] == 1) {
                verseNumbers = verseNumbers + (i + 1);

                // Keeps the text before the first '.' of each selected verse view, so noteVerse
                // ends as the number of the last selected verse. For example, "12. In the
                // beginning" gives "12".
                noteVerse = verseViews[i].getText().toString().split("\\.")[0];


            }
        }
        // Builds the dialog title and noteVerse from the selection before resetSelection runs at
        // the end of this method. The button handlers read only these captured fields afterwards.
        String titulo = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ": " + verseNumbers;

        LayoutInflater inflater = (LayoutInflater) ((android.app.Activity) getActivity())

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(com.pelnevio.bibleoffline_pt_ra.paid.R.layout.custom_dialog,

                (ViewGroup) ((android.app.Activity) getActivity()).findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.layout_root));


        Button btncancel = (Button) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btncancel);

        ImageView btnsave = (ImageView) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btnsave);
        btnsave.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));

        ImageView btndelete = (ImageView) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btndelete);
        btndelete.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));

        ImageView btncopy = (ImageView) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btncopy);
        btncopy.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));

        ImageView btnshare = (ImageView) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.btnshare);
        btnshare.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));

        correctionInput = (EditText) layout.findViewById(com.pelnevio.bibleoffline_pt_ra.paid.R.id.txtanotacoes);
        correctionInput.setText(titulo);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        builder.setView(layout);


        correctionDialog = builder.create();

        btncancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                correctionDialog.cancel();


            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    String ver = noteVerse;

                    // Notes are stored under "anotacoes_<bookIndex>_<chapter>_<verse>". Delete
                    // below must build the same key for the same verse.
                    prefsEditor.putString("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + ver, correctionInput.getText().toString());
                    // Integer.valueOf throws when noteVerse is empty, which happens with no verse
                    // selected. The note string was already put one line above, so it is still
                    // committed below, but "ver" is not updated.
                    prefsEditor.putInt("ver", Integer.valueOf(noteVerse));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                prefsEditor.commit();
                backupManager.dataChanged();

                correctionDialog.cancel();


                // Restarts the main activity after saving so the stored note and verse position
                // are read again.
                startActivity(new Intent(getActivity(), YourAppMainActivity.class));


            }
        });

        btndelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Removes the key for the noteVerse captured when the dialog opened. A later
                    // call of showNoteDialog overwrites that field.
                    prefsEditor.remove("anotacoes_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + noteVerse);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                prefsEditor.commit();
                backupManager.dataChanged();

                correctionDialog.cancel();

                startActivity(new Intent(getActivity(), YourAppMainActivity.class));


            }
        });


        btncopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText(getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.anotacoes), correctionInput.getText().toString());
                clipboard.setPrimaryClip(clip);

                Snackbar.make(getView(), getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.copiarm), Snackbar.LENGTH_LONG).show();

                correctionDialog.cancel();


            }
        });

        btnshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, correctionInput.getText().toString());


                try {
                    startActivity(Intent.createChooser(share, getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.share)));

                } catch (Exception e) {


                }


                correctionDialog.cancel();


            }
        });
        correctionDialog.show();


        // Hides the verse action bar with a slide-out and also the apostolica bar when that
        // version is active, the same as after share and copy.
        Animation slide = AnimationUtils.loadAnimation(getContext(), com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(slide);
        horizontalScroll.setVisibility(View.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(View.INVISIBLE);
        }

        resetSelection();


    }

    private void shareVerses() {

        // Compile string
        String text = "";
        currentVerse = 0;
        String vertoquety = "";
        int primeira = 0;


        for (int i = 0; i < verseCount; i++) {

            if (selectedVerses[i] == 1) {

                int vertoquetyw = i + 1;

                text = text + " " + verseViews[i].getText().toString();


                // text already starts with a space after the line above, so the list is joined
                // with ';' from the first selected verse on.
                if (text.contentEquals("")) {
                    vertoquety = "" + vertoquetyw;
                } else {

                    vertoquety = vertoquety + ";" + vertoquetyw;


                }

                if (version.contentEquals("niv") && htmlFlags[i] > 0) {

                    // Strips text between braces, then empty brace pairs, then collapses double
                    // spaces. For example, "a {note} b" becomes "a {} b", then "a  b", then "a b".
                    // It runs on the whole text gathered so far, not just verse i.
                    text = text.replaceAll("(?<=\\{).*?(?=\\})", "");
                    text = text.replaceAll("\\{\\}", "");
                    text = text.replaceAll("  ", " ");


                }

                // currentVerse keeps the 0-based index of the first selected verse.
                // showShareDialog adds 1, so index 4 is shared as verse "5". With nothing selected
                // it stays 0 and is shared as verse 1.
                if (primeira == 0) {
                    currentVerse = i;
                    primeira = 1;
                }


            }
        }

        String senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.app_name);

        // KJA and apostolica use their own sender names instead of app_name. The same rule is
        // repeated in copyVerses.
        if (version.contentEquals("kja")) {

            senderApp = "B\u00edblia KJA Offline";
        }
        if (version.contentEquals("apostolica")) {

            senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu);
        }

        // texto omits the sender name and goes to WhatsApp. caminhotexto appends it and goes to
        // Facebook and the generic chooser.
        String texto = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "");

        String caminhotexto = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "") + " - " + senderApp;

        Animation slide = AnimationUtils.loadAnimation(getContext(), com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(slide);
        horizontalScroll.setVisibility(View.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(View.INVISIBLE);
        }

        getActivity().invalidateOptionsMenu();

        showShareDialog(caminhotexto, bookCode, chapter, currentVerse, vertoquety, texto);

    }

    public void showShareDialog(String activitytext, String activitylvr, int activitychap, int activityvert, String activityvtq, String activitytextimg) {


        String activitychapw = String.valueOf(activitychap);
        // Converts the 0-based verse index back to a verse number for links and the image screen.
        String activityvertw = String.valueOf(activityvert + 1);


        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        android.content.pm.PackageManager pm = getActivity().getPackageManager();
        List<android.content.pm.ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);

        java.util.Collections.reverse(activityList);


        // Assemble icons
        Integer[] activitiesIcons = {com.pelnevio.bibleoffline_pt_ra.paid.R.drawable.facebook48,
                                        com.pelnevio.bibleoffline_pt_ra.paid.R.drawable.whatsapp48,
                                        com.pelnevio.bibleoffline_pt_ra.paid.R.drawable.photos,
                com.pelnevio.bibleoffline_pt_ra.paid.R.drawable.more};

        // Assemble activity names
        int libcctxt = 2;
        int libcc2 = 3;
        int libcc1 = 1;
        int libcc = 0;
        String[] activityLabels = {"Facebook", "WhatsApp", getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.shareimagetext), getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.shareimageapps)};

        // Create adapter
        ShareOptionsAdapter adapter = new ShareOptionsAdapter(getActivity(), activityLabels, activitiesIcons);

        // Prepare the dialog
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.share))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // The which values 0 to 3 must stay in the same order as activityLabels
                        // and activitiesIcons. That order is Facebook, WhatsApp, image, then the
                        // generic chooser.
                        if (which == libcc) {

                            Log.i("Facebook", "Entrei no log do Facebook");
                            // Facebook sharing runs only when the SDK reports a link share dialog
                            // can be shown. Otherwise this option does nothing.
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                Log.i("Facebook", "Entrei no log do Facebook 2");

                                new ShareVerseTask().execute(activitytext);
                            }
                        }

                        // If the user selected the second option (WhatsApp)
                        if (which == libcc1) {
                            Intent whatsappIntent = new Intent();
                            whatsappIntent.setAction(android.content.Intent.ACTION_SEND);

                            // WhatsApp gets the text without the sender name, followed by a link
                            // built from version, book code, chapter and 1-based verse.
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, activitytextimg + "\n http://scripture-share.example/app/" + version + "/" + activitylvr + "/" + activitychapw + "/" + activityvertw);

                            whatsappIntent.setType("text/plain");
                            // setPackage limits the intent to WhatsApp. If it is not installed,
                            // startActivity throws and the exception is swallowed.
                            whatsappIntent.setPackage("com.whatsapp");
                            try {
                                startActivity(whatsappIntent);
                            } catch (Exception e) {

                            }
                        }

                        if (which == libcctxt) {

                            Intent intToShare = new Intent(getActivity(), ShareImageActivity.class);

                            intToShare.putExtra("livrod", activitylvr);
                            intToShare.putExtra("capd", activitychapw);
                            intToShare.putExtra("verd", activityvertw);
                            intToShare.putExtra("sver", activityvtq);
                            startActivity(intToShare);


                        }

                        if (which == libcc2) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, activitytext);
                            try {
                                startActivity(Intent.createChooser(sendIntent, getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.share)));

                            } catch (Exception e) {
                            }


                        }

                        // resetSelection can run up to three times per share: on click, on cancel
                        // and on dismiss. It must tolerate repeated calls.
                        resetSelection();

                    }
                })
                .show();


        // Set cancel listeners
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetSelection();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetSelection();
            }
        });

    }

    public void shareExplanation() {

        String text = commentaryText.getText().toString();

        String senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu);
        // The explanation text always carries the apostolica sender name, whatever version is
        // active.
        String texto = "Explica\u00e7\u00e3o da passagem " + bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "") + " - " + senderApp;

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
        try {
            startActivity(Intent.createChooser(sendIntent, getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.share)));

        } catch (Exception e) {
        }


    }

    @SuppressLint("NewApi")
    private void copyVerses() {

        String text = "";
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Filter

        for (int i = 0; i < verseCount; i++) {

            if (selectedVerses[i] == 1) {
                text = text + " " + verseViews[i].getText().toString();
                if (version.contentEquals("niv") && htmlFlags[i] > 0) {


                    text = text.replaceAll("(?<=\\{).*?(?=\\})", "");
                    text = text.replaceAll("\\{\\}", "");
                    text = text.replaceAll("  ", " ");
                }
            }
        }

        String senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.app_name);

        if (version.contentEquals("kja")) {

            senderApp = "B\u00edblia KJA Offline";
        }

        if (version.contentEquals("apostolica")) {

            senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu);
        }

        // Same verse assembly as shareVerses, without the verse list or first-verse tracking. The
        // result goes to the clipboard under the versiculo label.
        text = bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "") + " - " + senderApp;

        // Add the clip object
        android.content.ClipData clip = android.content.ClipData.newPlainText(getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.versiculo), text);
        clipboard.setPrimaryClip(clip);

        // Inform the user
        Snackbar.make(getView(), getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.copiarm), Snackbar.LENGTH_LONG).show();

        Animation slide = AnimationUtils.loadAnimation(getContext(), com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(slide);
        horizontalScroll.setVisibility(View.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(View.INVISIBLE);
        }

        resetSelection();

    }

    /* Copy the explanation to the clipboard */
    @SuppressLint("NewApi")
    private void copyExplanation() {


        String text = commentaryText.getText().toString();

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        String senderApp = getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu);
        text = "Explica\u00e7\u00e3o da passagem " + bookNames[ResourceHelper.getBookIndex(bookCode)] + " " + chapter + ":" + text.replace("\uD83D\uDCAC", "") + " - " + senderApp;

        // Add the clip object
        android.content.ClipData clip = android.content.ClipData.newPlainText(getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.apo_biblia_menu), text);
        clipboard.setPrimaryClip(clip);

        // Inform the user
        Snackbar.make(getView(), getString(com.pelnevio.bibleoffline_pt_ra.paid.R.string.copiarm), Snackbar.LENGTH_LONG).show();

        Animation slide = AnimationUtils.loadAnimation(getContext(), com.pelnevio.bibleoffline_pt_ra.paid.R.anim.anim_slide_out_left);
        horizontalScroll.startAnimation(slide);
        horizontalScroll.setVisibility(View.INVISIBLE);

        if (version.contentEquals("apostolica")) {
            apostolicaScroll.setVisibility(View.INVISIBLE);
        }

        resetSelection();

    }
}
