package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Html;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.BibleBookFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;

public class HomeFragment extends Fragment {

    final String fragmentTag = "maintag";
    private Context appContext;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    IInAppBillingService billingService;
    ServiceConnection billingConnection;
    View rootView;
    ProgressBar progressBar;
    ArrayList<String> commentary;
    private final Handler handler = new Handler();
    private final Handler secondaryHandler = new Handler();
    Boolean audioPurchased;
    Integer configFirst;
    private boolean menuPending;
    private boolean optionFlag = false;
    MenuItem languageMenuItem;
    MenuItem bookMenuItem;
    MenuItem chapterMenuItem;
    LinearLayout contentLayout;
    LinearLayout bottomLayout;
    private ViewGroup container;
    BibleDatabaseHelper database;
    ApostolicaDatabaseHelper bibleIndex;
    Cursor cursor;
    String languageCode;
    String version;
    String bookName;
    String bookCode;
    String chapterTitle;
    Integer chapter;
    Integer verseCount;
    Integer verse;
    String[] bookNames;
    String[] bookCodes;
    Integer bookIndex;
    Integer fullScreen;
    ScrollView scrollView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    Typeface[] typefaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
    Integer fontIndex;
    Integer nightMode;
    Integer navIndex;
    Float textSize;
    Float lineSpacing;
    Integer bottomPadding;
    Integer chapterCount;
    Integer chapterCount2;
    TextView commentaryText;
    TextView[] commentViews;
    TextView[] noteViews;
    TextView[] headingViews;
    ScrollView apostolicaScroll;
    String[] commentaries;
    Integer currentVerse;
    Boolean configFirst2;
    Button btnYellow;
    Button blueButton;
    Button btnGreen;
    Button btnRed;
    Button btnOrange;
    Button btnPink;
    Button btnPurple;
    Button btnClear;
    HorizontalScrollView horizontalScroll;
    TextView[] verseViews;
    int[] selectedVerses;
    Boolean fontLoaded;
    String highlightColor;
    EditText correctionInput;
    LinearLayout verseContainer;
    Boolean menuVisible;
    String[] annotatedTexts;
    String annotationText;
    AlertDialog correctionDialog;
    String[] boldNoteTexts;
    String audioUrl;
    Integer highlightedVerse;
    Boolean highlightSearch;
    RelativeLayout audioPlayer;
    private SeekBar audioSeekBar;
    private Button btnClose;
    private ImageButton btnBack, btnNote, btnCopy, btnPlay;
    FloatingActionButton fabPrimary;
    FloatingActionButton fabSecondary;
    AudioPlaybackService audioService;
    private BackupManager backupManager;
    String productId;
    String productPrice;
    String verseText;
    String shareText;
    Integer newsVersion;
    Integer[] htmlFlags;

    private AdView adView;
    Boolean deepLink = false;
    Integer pageIndex;
    boolean audioBound = false;
    boolean audioStarted = false;
    String audioBaseUrl = "http://static.media-host.example/audio/";
    Integer lastSelected;
    Boolean firstOpen;
    Boolean settingsChanged;
    boolean purchaseChecked = false;
    boolean adsRemoved = false;
    boolean premiumActive = false;
    Integer keepScreenOn;
    /**
     * These colors are paired with the stored names in both listeners. A new color needs a button,
     * a stored name here, and a branch in each listener.
     */
    int yellowColor = Color.parseColor("#fef566");
    int blueColor = Color.parseColor("#6dcff6");
    int greenColor = Color.parseColor("#add578");
    int redColor = Color.parseColor("#ee6a50");
    int orangeColor = Color.parseColor("#f8af61");
    int pinkColor = Color.parseColor("#f198c0");
    int purpleColor = Color.parseColor("#8592c8");

    public HomeFragment() {
    }


    /**
     * Opens the language picker with request code 500. The result for this launch comes back under
     * that code, so anything that handles the result must use the same number. Any failure while
     * starting the activity or its transition is swallowed, so the click then does nothing.
     */
    private View.OnClickListener langClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(getActivity(), LangNewActivity.class);
                startActivityForResult(intent, 500);
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            } catch (Exception e) {
            }
        }
    };

    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                getActivity().getSupportFragmentManager().a().a(R.anim.bottom_up, R.anim.bottom_down).a(container.getId(), new BibleBookFragment()).a((String) null).c();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Same transaction as the book button, but it first stores 1 under "tabcapo". The value is
     * committed synchronously before the fragment is created, so it is already saved when the new
     * BibleBookFragment starts.
     */
    private View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prefsEditor.putInt("tabcapo", 1);
            prefsEditor.commit();
            try {
                getActivity().getSupportFragmentManager().a().a(R.anim.bottom_up, R.anim.bottom_down).a(container.getId(), new BibleBookFragment()).a((String) null).c();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Both callbacks return false, so the SearchView keeps its default handling for typing and
     * submit.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            boolean didFind = menuPending;
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    /**
     * Toggles the selection of the clicked verse and keeps the highlight bar in step with it.
     * selectedVerses[i] is 1 when selected and 0 otherwise. verseViews, selectedVerses, htmlFlags
     * and, for "apostolica", commentaries must each hold at least verseCount entries. The clicked
     * view is found by comparing ids, so every verse view needs a distinct id.
     */
    private View.OnClickListener verseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v("MyActivity", "Entrei no versiculo");
            getActivity().invalidateOptionsMenu();
            Boolean sSelect = false;
            for (int i = 0; i < verseCount; i++) {
                if (verseViews[i].getId() == v.getId()) {
                    if (selectedVerses[i] == 1) {
                        // if deselected - revert to highlight color
                        if (version.contentEquals("niv")) {
                            // For "niv", verses with htmlFlags[i] > 0 show boldNoteTexts when not
                            // selected and annotatedTexts while selected.
                            if (htmlFlags[i] > 0) {
                                ((TextView) v).setText(Html.fromHtml(boldNoteTexts[i]));
                            }
                        }
                        Log.v("MyActivity", "Entrei 1 : " + i);
                        // The key's last part is the verse number, index + 1. For example, i = 2
                        // reads "cores_<book>_<chapter>_3". The stored names must match exactly
                        // the strings written by colorClickListener. An empty or unknown value
                        // falls through to clearing the background.
                        highlightColor = prefs.getString("cores" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + (i + 1), "");
                        if (highlightColor.contentEquals("amarelo")) {
                            verseViews[i].setBackgroundColor(yellowColor);
                            // Only the yellow highlight forces black text in night mode, so the
                            // text stays readable on the light background.
                            if (nightMode == 1) {
                                verseViews[i].setTextColor(Color.BLACK);
                            }
                        } else if (highlightColor.contentEquals("azul")) {
                            verseViews[i].setBackgroundColor(blueColor);
                        } else if (highlightColor.contentEquals("laranja")) {
                            verseViews[i].setBackgroundColor(orangeColor);
                        } else if (highlightColor.contentEquals("rosa")) {
                            verseViews[i].setBackgroundColor(pinkColor);
                        } else if (highlightColor.contentEquals("roxo")) {
                            verseViews[i].setBackgroundColor(purpleColor);
                        } else if (highlightColor.contentEquals("verde")) {
                            verseViews[i].setBackgroundColor(greenColor);
                        } else if (highlightColor.contentEquals("vermelho")) {
                            verseViews[i].setBackgroundColor(redColor);
                        } else {
                            ((TextView) v).setBackgroundDrawable(null);
                        }
                        selectedVerses[i] = 0;
                    } else {
                        Log.v("MyActivity", "Entrei 2 : " + i);
                        // if selected - change color to gray
                        selectedVerses[i] = 1;
                        ((TextView) v).setBackgroundColor(Color.LTGRAY);
                        if (version.contentEquals("niv")) {
                            if (htmlFlags[i] > 0) {
                                ((TextView) v).setText(Html.fromHtml(annotatedTexts[i]));
                            }
                        }
                        if (version.contentEquals("apostolica")) {
                            commentaryText.setText(commentaries[i]);
                            apostolicaScroll.scrollTo(0, 0);
                            // A verse with no commentary hides the panel instead of showing old
                            // text. The scroll is reset first, so a new commentary starts at the
                            // top.
                            if (commentaries[i] == null) {
                                apostolicaScroll.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (horizontalScroll.getVisibility() == View.INVISIBLE) {
                            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_in_right);
                            horizontalScroll.startAnimation(myAnim);
                            horizontalScroll.setVisibility(View.VISIBLE);
                            // When the bar slides in, the commentary panel appears only if this
                            // verse has text.
                            if (version.contentEquals("apostolica")) {
                                if (commentaries[i] != null) {
                                    apostolicaScroll.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Both floating buttons are hidden and made non-clickable while a
                        // selection is active.
                        if (fabSecondary.getVisibility() == View.VISIBLE) {
                            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                            fabSecondary.startAnimation(myAnim);
                            fabSecondary.setVisibility(View.INVISIBLE);
                            fabSecondary.setClickable(false);
                        }
                        if (fabPrimary.getVisibility() == View.VISIBLE) {
                            Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                            fabPrimary.startAnimation(myAnim);
                            fabPrimary.setVisibility(View.INVISIBLE);
                            fabPrimary.setClickable(false);
                        }
                    }
                }
            }
            // Once the last selected verse is cleared, the bar and the commentary panel are hidden
            // and the selection state is reset.
            for (int j = 0; j < verseCount; j++) {
                if (selectedVerses[j] == 1) {
                    sSelect = true;
                }
            }
            if (sSelect == false) {
                Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                horizontalScroll.startAnimation(myAnim);
                horizontalScroll.setVisibility(View.INVISIBLE);
                if (version.contentEquals("apostolica")) {
                    apostolicaScroll.setVisibility(View.INVISIBLE);
                }
                resetSelection();
            }
        }
    };

    /**
     * Applies the pressed color to every selected verse, saves it, then clears the selection. The
     * text color is first reset for the current night mode. Yellow then overrides it with black in
     * night mode.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                for (int i = 0; i < verseCount; i++) {
                    if (selectedVerses[i] == 1) {
                        if (nightMode == 1) {
                            verseViews[i].setTextColor(Color.WHITE);
                        } else {
                            verseViews[i].setTextColor(Color.BLACK);
                        }
                        if (v.getId() == btnYellow.getId()) {
                            verseViews[i].setBackgroundColor(yellowColor);
                            // The key's verse number is the text before the first '.' of the
                            // verse's displayed text. For example, "3. In the…" gives "3". This
                            // matches the i + 1 used when reading the key only if each verse's
                            // text starts with its own number and a period.
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + idSplit[0], "amarelo");
                            prefsEditor.commit();
                            if (nightMode == 1) {
                                verseViews[i].setTextColor(Color.BLACK);
                            }
                        }
                        if (v.getId() == blueButton.getId()) {
                            verseViews[i].setBackgroundColor(blueColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + idSplit[0], "azul");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnGreen.getId()) {
                            verseViews[i].setBackgroundColor(greenColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + idSplit[0], "verde");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnRed.getId()) {
                            verseViews[i].setBackgroundColor(redColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + idSplit[0], "vermelho");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnOrange.getId()) {
                            verseViews[i].setBackgroundColor(orangeColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + idSplit[0], "laranja");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnPink.getId()) {
                            verseViews[i].setBackgroundColor(pinkColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + idSplit[0], "rosa");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnPurple.getId()) {
                            verseViews[i].setBackgroundColor(purpleColor);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + idSplit[0], "roxo");
                            prefsEditor.commit();
                        }
                        if (v.getId() == btnClear.getId()) {
                            verseViews[i].setBackgroundDrawable(null);
                            String[] idSplit = verseViews[i].getText().toString().split("\\.");
                            // Passing null to putString removes the key, so a cleared verse goes
                            // back to having no stored color.
                            prefsEditor.putString("cores" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + idSplit[0], null);
                            prefsEditor.commit();
                        }
                    }
                }
                // Every selection is cleared here, whichever button was pressed.
                for (int i = 0; i < verseCount; i++) {
                    selectedVerses[i] = 0;
                }
                Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                horizontalScroll.startAnimation(myAnim);
                horizontalScroll.setVisibility(View.INVISIBLE);
                if (version.contentEquals("apostolica")) {
                    apostolicaScroll.setVisibility(View.INVISIBLE);
                }
                resetSelection();
                Log.d("Test", "Calling backup...");
                // Asks the backup service to include the changed preferences. An exception earlier
                // in the try block stops the remaining verses from being processed and skips this
                // call.
                backupManager.dataChanged();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Opens the note dialog for one verse. The clicked view's id is treated as the zero-based
     * verse index. For example, id 4 reads the key "anotacoes_<book>_<chapter>_5". A verse with no
     * note opens with an empty field.
     */
    private View.OnClickListener noteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v("MyActivity", String.valueOf(v.getId()));
            String annotation = prefs.getString("anotacoes" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + (v.getId() + 1), "");
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View theView = inflater.inflate(R.layout.custom_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));
            Button btnCancel = (Button) theView.findViewById(R.id.btncancel);
            ImageView btnEdit = (ImageView) theView.findViewById(R.id.btnsave);
            btnEdit.setColorFilter(ResourceHelper.resolveColor(getContext(), com.facebook.R.attr.colorAccent));
            ImageView btnDelete = (ImageView) theView.findViewById(R.id.btndelete);
            btnDelete.setColorFilter(ResourceHelper.resolveColor(getContext(), com.facebook.R.attr.colorAccent));
            ImageView btnCopy = (ImageView) theView.findViewById(R.id.btncopy);
            btnCopy.setColorFilter(ResourceHelper.resolveColor(getContext(), com.facebook.R.attr.colorAccent));
            ImageView btnShare = (ImageView) theView.findViewById(R.id.btnshare);
            btnShare.setColorFilter(ResourceHelper.resolveColor(getContext(), com.facebook.R.attr.colorAccent));
            // correctionInput and correctionDialog are fields, and the inner listeners read them
            // when clicked. They therefore always act on the most recently opened dialog.
            correctionInput = (EditText) theView.findViewById(R.id.txtanotacoes);
            correctionInput.setText(annotation);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.b(theView);
            correctionDialog = builder.b();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    correctionDialog.cancel();
                }
            });
            // The verse number is kept in a field, so save and delete use the same key that was
            // read above.
            annotationText = String.valueOf(v.getId() + 1);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefsEditor.putString("anotacoes" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + annotationText, correctionInput.getText().toString());
                    prefsEditor.commit();
                    backupManager.dataChanged();
                    correctionDialog.cancel();
                    // After saving, the chapter is rebuilt by replacing this fragment with a new
                    // HomeFragment under fragmentTag, so the saved note shows up.
                    getActivity().getSupportFragmentManager().a().b(container.getId(), new HomeFragment(), fragmentTag).a((String) null).c();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting asks for confirmation first. Only "yes" removes the key, requests a
                    // backup and rebuilds the chapter. "No" leaves the note dialog open.
                    new AlertDialog.Builder(getActivity())
                            .a(getString(R.string.eanotacoes_apagar))
                            .b(getString(R.string.removenote))
                            .a(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.remove("anotacoes" + "_" + ResourceHelper.bookKey(bookCode) + "_" + chapter + "_" + annotationText);
                                    prefsEditor.commit();
                                    backupManager.dataChanged();
                                    correctionDialog.cancel();
                                    getActivity().getSupportFragmentManager().a().b(container.getId(), new HomeFragment(), fragmentTag).a((String) null).c();
                                }
                            })
                            .b(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .c();
                }
            });
            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the current text of the field, including unsaved edits, not the
                    // stored note.
                    ClipData clip = ClipData.newPlainText(getString(R.string.anotacoes), correctionInput.getText().toString());
                    clipManager.setPrimaryClip(clip);
                    Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).b();
                    correctionDialog.cancel();
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, correctionInput.getText().toString());
                    // If no app can take the share, the exception is ignored and the dialog still
                    // closes.
                    try {
                        startActivity(Intent.createChooser(intent, getString(R.string.share)));
                    } catch (Exception e) {

                    }
                    correctionDialog.cancel();
                }
            });
            correctionDialog.show();
        }
    };

    /**
     * Only "kja", "ptrecebida" and "ptantiga" open a web page. For any other version the click
     * does nothing.
     */
    private View.OnClickListener copyrightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (version.contentEquals("kja")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.bibliakingjames.com.br/"));
                startActivity(intent);
            }
            if (version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.almeidarecebida.org/"));
                startActivity(intent);
            }
        }
    };


    /**
     * audioBound tells whether audioService came from a live connection. On disconnect only the
     * flag is cleared, and audioService keeps its last reference.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioPlaybackService.LocalBinder binder = (AudioPlaybackService.LocalBinder) service;
            audioService = binder.getService();
            audioBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
        }
    };

}
