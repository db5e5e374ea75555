/*
 * Builds the hymnal search form. Four radio buttons choose the hymnal and write it to "hino" at
 * once, a text field takes the query, and the search button commits the text to "textpesq_hino"
 * and puts HymnResultsFragment over the form. The "compra_noads" flag, read once in onCreateView,
 * decides which layout is inflated and whether an ad is loaded. adView stays null when ads are
 * off, so the pause, resume and destroy hooks each check it before use. Preferences and the backup
 * manager are set up in onCreateView and used by the listeners afterwards.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Search screen for the hymnals. It saves the chosen hymnal under "hino" and the typed text under
 * "textpesq_hino", then opens HymnResultsFragment, which reads both from the same "Options"
 * preferences.
 */
public class HymnSearchFragment extends Fragment {
    EditText searchText;
    String hymnCode;
    Integer pconfig;
    RadioButton ccRadio, ncRadio, hccRadio, advRadio;
    View rootView;
    Boolean noAds;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    private ViewGroup container;
    private AdView adView;

    /**
     * Builds and returns a separate fragment, not this one, with the text stored under
     * HINARIOBUSCA_FRAGMENT. It is an instance method, so a caller needs an existing instance to
     * reach it.
     */
    public HymnSearchFragment newInstance(String text) {

        HymnSearchFragment myFragment = new HymnSearchFragment();

        Bundle args = new Bundle();
        args.putString("HINARIOBUSCA_FRAGMENT", text);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        backupManager = new BackupManager(getActivity());
        //2. access the SharedPreferences object for our app's config
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Read only to pre-check a radio button; "cc" is used when nothing was stored.
        hymnCode = preferences.getString("hino", "cc");
        noAds = preferences.getBoolean("compra_noads",false);
        this.container = container;

        // Same numbered fragment log as the other hymnal screens: the current tfragment_size picks
        // the key, then the size is incremented and committed.
        int mfragment_num = preferences.getInt("tfragment_size", 0);
        preferencesEditor.putString("tfragment_"+mfragment_num, this.getClass().getSimpleName().toString());
        mfragment_num = mfragment_num + 1;
        preferencesEditor.putInt("tfragment_size", mfragment_num);
        preferencesEditor.commit();

        // getBoolean never returns null here, so unboxing noAds is safe; true picks the layout
        // without the ad view.
        if (noAds!=true) {
            rootView = inflater.inflate( R.layout.pesquisa_hinos, container, false);
        }else{
            rootView = inflater.inflate( R.layout.pesquisa_hinos_noads, container, false);
        }


        ImageButton searchButton = (ImageButton) rootView.findViewById(R.id.botaopesquisa);
        searchButton.setOnClickListener(searchClickListener);

        searchText = (EditText) rootView.findViewById (R.id.textpesquisa);

        //RadioButtons
        ccRadio = (RadioButton) rootView.findViewById(R.id.option1);
        ncRadio = (RadioButton) rootView.findViewById(R.id.option2);
        hccRadio = (RadioButton) rootView.findViewById(R.id.option3);
        advRadio = (RadioButton) rootView.findViewById(R.id.option4);

        // Hidden but still wired up, so a stored "adv" still checks it in the tests below.
        advRadio.setVisibility(View.INVISIBLE);

        pconfig = preferences.getInt("pconf",0);

        //check last selected radiobutton
        if (hymnCode.contentEquals("cc")) ccRadio.setChecked(true);
        if (hymnCode.contentEquals("nc")) ncRadio.setChecked(true);
        if (hymnCode.contentEquals("hcc")) hccRadio.setChecked(true);
        if (hymnCode.contentEquals("adv")) advRadio.setChecked(true);

        //Radio Buttons
        View.OnClickListener radio_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ccRadio.isChecked()) {
                    preferencesEditor.putString("hino", "cc");
                }
                if (ncRadio.isChecked()) {
                    preferencesEditor.putString("hino", "nc");
                }
                if (hccRadio.isChecked()) {
                    preferencesEditor.putString("hino", "hcc");
                }
                if (advRadio.isChecked()) {
                    preferencesEditor.putString("hino", "adv");
                }
                preferencesEditor.commit();
                // Asks the backup service to schedule a backup, since the "Options" preferences
                // changed.
                backupManager.dataChanged();
            }
        };

        ccRadio.setOnClickListener(radio_listener);
        ncRadio.setOnClickListener(radio_listener);
        hccRadio.setOnClickListener(radio_listener);
        advRadio.setOnClickListener(radio_listener);

         // adView is assigned only in this branch, which is why the lifecycle hooks below test it
         // for null.
         if (noAds!=true) {
            //AdMob ********************************************************************************
            // Look up the AdView as a resource and load a request.
            adView = (AdView) rootView.findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            //***************************************************************************************
        }

        this.getActivity().setTitle(getString(R.string.hinarios_menu));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        //open keyboard :)
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open every time the form resumes, including on return from the
        // results screen.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Must be committed before HymnResultsFragment is created, because its background task
            // reads "textpesq_hino" from preferences rather than from arguments.
            preferencesEditor.putString("textpesq_hino", searchText.getText().toString());
            preferencesEditor.commit();
            backupManager.dataChanged();


            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the keyboard opened in onResume before the results screen covers the form.
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            //hides the keyboard


            android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            // container is the parent passed to onCreateView, so the results are added to the same
            // container that holds this form.
            android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Adds over whatever the view's container holds and adds the step to the back stack, so
            // Back returns to the search form.
            transaction.add(container.getId(), new HymnResultsFragment());
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
        }
    };

}
