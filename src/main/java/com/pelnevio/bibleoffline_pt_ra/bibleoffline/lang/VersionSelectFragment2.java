/*
 * Builds a list of Bible versions and lets the user pick a second one for split-screen reading.
 * onCreateView merges resource entries with sqlite_ files found under the app's external versions
 * folder. It splits each "code;name;abbrev;source" entry into parallel arrays and shows only the
 * entries counted as downloaded in a RecyclerView. The split switch and the row under it open a
 * picker over those same entries; picking one gunzips its data into the app's databases folder as
 * second.split, saves the split preferences and restarts the main activity in split-screen mode. A
 * row click requests storage permission when it is missing, and a granted result replays the click
 * on the remembered row.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.core.util.StreamHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.VersionAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ListItem;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * onCreate reads the section number from its arguments bundle, so instances are expected to come
 * from newInstance, which sets that bundle.
 */
public class VersionSelectFragment2 extends Fragment {

    final String fragmentTag = "maintag";

    private Context context;
    private ViewGroup container;
    /*Shared Preferences ****************************************/
    Integer themeMode;
    String  selectedCode;
    /**
     * splitEnabled is read from the "split" preference and decides whether the switch starts
     * checked and the split row starts visible.
     */
    boolean splitEnabled, hasSelection;
    Integer defaultIndex;
    int clickedPosition, scrollPosition;
    /**
     * selectedIndex and version1Index hold the position in the full version arrays whose code
     * equals selectedCode; with no match they keep their previous value, 0 on a new instance.
     * versionCount counts every merged entry, including the sqlite_ additions.
     */
    int selectedIndex, version1Index, versionCount;
    /**
     * Parallel arrays indexed by entry position in the merged list, filled from the four
     * ";"-separated fields of each entry.
     */
    String[] versionNames, versionCodes, versionAbbrevs, versionSources;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    /**************************************************************/
    private static List<ListItem> listItems;
    VersionAdapter versionAdapter;
    RecyclerView versionList;
    /**
     * Parallel to listItems: the picker's labels ("name - abbrev"), codes and abbreviations in the
     * same order, so one picker position indexes all three.
     */
    List<String> versionLabels, versionCodeList, versionAbbrevList;
    /*Layout *****************************************************/
    LinearLayout splitLayout;
    View rootView;
    TextView version1Label, version2Label;
    Button       downloadButton;
    /**************************************************************/
    Integer[] versionDownloaded;
    /**
     * Handed to the adapter in onCreateView and not read anywhere else in this class.
     */
    String baseUrl ="http://static.app-host.example/versions/";
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Read from the arguments in onCreate, falling back to 1 when the key is absent.
     */
    int sectionNumber = 1;

    /* Auth */
    private FirebaseAuth auth ;
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * The section number is stored in the arguments bundle so onCreate can read it back, including
     * after the framework recreates the fragment.
     */
    public static VersionSelectFragment2 newInstance(int sectionNumber) {
        VersionSelectFragment2 fragment = new VersionSelectFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public VersionSelectFragment2() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER,1);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /* Carrego o contexto */
        context = getActivity();
        this.container = container;

        // Used after each preference commit to tell Android's backup service that app data
        // changed, so a backup gets scheduled.
        backupManager = new BackupManager(context);
        /* Carrego as sharedPreferences */
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        /* Tema (0=Claro, 1=Escuro) */
        themeMode = prefs.getInt("modo",0);

        /* Variavel que define se o SPLITSCREEN estah ativado */
        splitEnabled    = prefs.getBoolean("split",false);

        // Code of the current primary version; the matching entry gets the accent-tinted icon, the
        // list scrolls to it, and its abbreviation labels version 1.
        selectedCode    = prefs.getString("versaob", getString(R.string.versaob));

        /* Inicio as opcoes padrao */
        defaultIndex     = 0;
        clickedPosition  = 0;
        scrollPosition   = 0;
        hasSelection     = false;

        /* Registro o nome deste fragment na lista de fragments abertos */
        int x = prefs.getInt("tfragment_size", 0);
        // Appends this class's simple name under the next numbered "tfragment_N" key and bumps the
        // count, so every view creation adds one entry; e.g. a stored count of 2 writes
        // "tfragment_2" and saves 3. commit() writes synchronously before the view is inflated.
        prefsEditor.putString("tfragment_"+x, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", x+1);
        prefsEditor.commit();

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView     = inflater.inflate(R.layout.fragment_lang_new_2, container, false);

        auth = FirebaseAuth.getInstance();
        /* Pego a lista de versoes */
        List<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));


        /* Verifico versoes que existem na pasta versions */
        File appDirectory = getActivity().getExternalFilesDir(null);
        // The downloaded-file check below and installSplitVersion both read from this folder:
        // <external files dir>/<package name>/versions/.
        File mediaStorageDir = new File(appDirectory, "/" + getActivity().getPackageName() + "/versions/");
        // listFiles returns null when the folder does not exist or cannot be read, and the null
        // check then skips the scan.
        File[] filesversions = mediaStorageDir.listFiles();
        boolean adicionado = false;
        if (filesversions != null) {
            File file = null;
            for (int i = 0; i < filesversions.length; i++) {
                file = filesversions[i];
                Log.v("Sqlite", file.getName());
                // Each sqlite_ file becomes an extra entry, and one "0;Sqlite;0;Sqlite" header
                // entry is added before the first of them only.
                if (file.getName().startsWith("sqlite_")) {
                    Log.v("Sqlite", "Entrei para atualizar Sqlite");
                    if (!adicionado) {
                        list.add("0;Sqlite;0;Sqlite");
                        adicionado = true;
                    }
                    // Code and abbreviation drop the last four characters (the extension), and the
                    // display name also drops the seven-character "sqlite_" prefix; e.g.
                    // "sqlite_arc.jpg" gives code and abbreviation "sqlite_arc", name "Bíblia
                    // Sqlite: arc", source "Sqlite".
                    list.add(file.getName().substring(0, file.getName().length() - 4)+ ";" + "Bíblia Sqlite: " + file.getName().substring(7,file.getName().length()-4)  + ";" + file.getName().substring(0, file.getName().length() - 4)+ ";" + "Sqlite");
                }
            }
        }

        String[] versionEntries = new String[list.size()];
        list.toArray(versionEntries);

        /* Pego os dados das versoes e separo por nome, codigo, nome curto e source */
        versionCount = versionEntries.length;
        versionNames = new String[versionCount];
        versionCodes = new String[versionCount];
        versionDownloaded = new Integer[versionCount];
        versionAbbrevs = new String[versionCount];
        versionSources = new String[versionCount];

        String[] versionDefault = new String[]{"portuguese", "Portuguese", "AA"};

        for (int versionIndex = 0; versionIndex < versionCount; versionIndex++) {
            // Each entry needs at least four fields; fewer throw ArrayIndexOutOfBoundsException
            // and abort view creation.
            String[] version = versionEntries[versionIndex].split(";");
            versionNames[versionIndex] = version[1];
            versionCodes[versionIndex] = version[0];
            versionAbbrevs[versionIndex] = version[2];
            versionSources[versionIndex] = version[3];

            // When several entries share the selected code, the last one wins.
            if (versionCodes[versionIndex].contentEquals(selectedCode)) {
                version1Index   = versionIndex;
                selectedIndex   = versionIndex;
            }

            // An entry counts as downloaded when <code>.jpg exists in the versions folder. Index 1
            // always counts, matching installSplitVersion, which reads index 1 from the bundled
            // asset database rather than from a file.
            if (!(new File(appDirectory, "/" + getActivity().getPackageName() + "/versions/"+versionCodes[versionIndex]+".jpg").exists()) && versionIndex!=1)
                versionDownloaded[versionIndex] = 0;
            else
                versionDownloaded[versionIndex] = 1;

        }

        /* LISTADAPTER */
        versionList   = (RecyclerView) rootView.findViewById(R.id.myList);
        versionList.setHasFixedSize(true);
        versionList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Rebuilt from scratch on each view creation; the three label lists below are filled in
        // the same pass and in the same order.
        listItems = new ArrayList<>();
        versionLabels = new ArrayList<>();
        versionCodeList = new ArrayList<>();
        versionAbbrevList = new ArrayList<>();

        for (int versionIndex = 0; versionIndex < versionNames.length; versionIndex++) {
            ListItem item = new ListItem();
            item.name = versionNames[versionIndex];
            item.code = versionCodes[versionIndex];
            item.abbreviation = versionAbbrevs[versionIndex];
            item.category = versionSources[versionIndex];
            item.index = String.valueOf(versionIndex);

            // Not-yet-downloaded entries get a cloud-download icon, except the "portuguese" code,
            // and all others get a save icon. With themeMode 1 (dark) either icon is tinted white.
            // The selected entry always gets a save icon tinted with the theme's accent colour.
            if (versionDownloaded[versionIndex] != 1 && !"portuguese".contentEquals(versionCodes[versionIndex])) {
                Drawable d= VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getContext().getTheme());
                if (themeMode==1)
                    d.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);

                if (versionCodes[versionIndex].contentEquals(selectedCode)) {
                    d = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getContext().getTheme());
                    d.setColorFilter(ResourceHelper.getThemeColor(context, R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP);

                    // listItems.size() is the adapter position the current item takes when it is
                    // appended below, so the list opens scrolled to the selected version.
                    layoutManager.scrollToPositionWithOffset(listItems.size(), 0);
                    scrollPosition = versionIndex;
                }
                item.icon = d;

            } else {
                Drawable d= VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getContext().getTheme());
                if (themeMode==1)
                    d.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);

                if (versionCodes[versionIndex].contentEquals(selectedCode)) {
                    d = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getContext().getTheme());
                    d.setColorFilter(ResourceHelper.getThemeColor(context, R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP);

                    layoutManager.scrollToPositionWithOffset(listItems.size(), 0);
                    scrollPosition = versionIndex;
                }
                item.icon = d;
            }

            // The user icon is a filled person when a Firebase user is signed in and an outline
            // otherwise; the sign-in state is looked up again for every entry.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            Drawable d= VectorDrawableCompat.create(getResources(), R.drawable.ic_person_outline_black_24dp, getContext().getTheme());
            if (user != null) {
                Log.v("Versoes", "user: Entrei: "+user);
                d= VectorDrawableCompat.create(getResources(), R.drawable.ic_person_black_24dp, getContext().getTheme());
            }
            if (themeMode==1)
                d.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);

            item.userIcon = d;
            item.type = 4;

            // Only downloaded entries reach the adapter and the picker, so positions in both refer
            // to this filtered order, not to the version arrays.
            if (versionDownloaded[versionIndex] == 1){
                listItems.add(item);
                versionLabels.add(versionNames[versionIndex]+" - "+versionAbbrevs[versionIndex]);
                versionCodeList.add(versionCodes[versionIndex]);
                versionAbbrevList.add(versionAbbrevs[versionIndex]);
            }

        }

        versionList.setLayoutManager(layoutManager);

        // A row click records its position and, on Android 6.0 (M) and later, requests
        // READ_EXTERNAL_STORAGE when it is not granted; any exception is swallowed.
        versionAdapter = new VersionAdapter(listItems, context, new VersionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    clickedPosition = position;

                    // clickedPosition is kept so onRequestPermissionsResult can replay this click
                    // once the permission is granted.
                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestStoragePermission();
                        }
                    }
                } catch (Exception E) {}
            }
        });
        // The adapter gets the base URL before it is attached to the list.
        versionAdapter.baseUrl = baseUrl;
        try {
            versionList.setAdapter(versionAdapter);
        } catch (Exception E) {
        }

        splitLayout = (LinearLayout) rootView.findViewById(R.id.selecionaversoes);
        version1Label  = (TextView) rootView.findViewById(R.id.selecionaversoes1);
        version2Label  = (TextView) rootView.findViewById(R.id.selecionaversoes2);

        // When no entry matched selectedCode, version1Index is still 0 on a fresh instance, so the
        // label shows the first entry's abbreviation.
        version1Label.setText(getString(R.string.version)+" 1 - "+versionAbbrevs[version1Index]);
        // Version 2 shows the abbreviation that installSplitVersion saved under "versaosplitNAME",
        // or "---" if no split version has been installed.
        version2Label.setText(getString(R.string.version)+" 2 - "+prefs.getString("versaosplitNAME","---"));

        LinearLayout layoutButton = (LinearLayout) rootView.findViewById(R.id.linear2version);
        layoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            showVersionPicker();
            }});

        SwitchCompat switch1 = (SwitchCompat) rootView.findViewById(R.id.switch1);
        // The switch is checked before its listener is attached, so restoring the saved state does
        // not open the picker.
        if (splitEnabled) {
            splitLayout.setVisibility(View.VISIBLE);
            switch1.setChecked(true);
        }
        // Turning the switch on only shows the row and opens the picker; "split" becomes true only
        // when installSplitVersion succeeds. Turning it off writes false at once.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Is the toggle on?
                if (isChecked) {
                    splitLayout.setVisibility(View.VISIBLE);
                    showVersionPicker();
                } else {
                    splitLayout.setVisibility(View.GONE);
                    // commit() writes synchronously, so the flag is saved before the backup
                    // service is notified.
                    prefsEditor.putBoolean("split", false).commit();
                    backupManager.dataChanged();
                }
            }
        });


        return rootView;
    }

    public void showVersionPicker (){
        // Labels come from versionLabels, so dialog positions line up with versionCodeList and
        // versionAbbrevList.
        CharSequence[] mList = versionLabels.toArray(new CharSequence[versionLabels.size()]);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.lang_slide2_2versions_dialog));
        builder.setItems(mList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog,int position){
                Log.v("Plano: Cliquei em:", position+" "+versionCodeList.get(position));
                // The picker lists only downloaded entries, so its position is mapped back to the
                // entry's index in versionCodes: index 1 (the bundled version) is unpacked from the
                // asset database, every other entry from its downloaded file.
                installSplitVersion(Arrays.asList(versionCodes).indexOf(versionCodeList.get(position)), versionCodeList.get(position), versionAbbrevList.get(position));
            }
        });
        builder.show();
    }

    /*
        Permissões
         */
    private static final int REQUEST_PERMISSION_CALLBACK_STORAGE = 0;
    /**
     * The request goes through the fragment's own requestPermissions with code 0, so the answer
     * arrives in this fragment's onRequestPermissionsResult.
     */
    public void requestStoragePermission() {

            Log.i("Versoes",
                    "STORAGE permission has NOT been granted. Requesting permission.");

            // When Android says a rationale should be shown, an indefinite Snackbar explains why,
            // and the request is made only from its OK action; otherwise the request is made at
            // once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i("Versoes",
                        "Displaying Storage permission rationale to provide additional context.");
                Snackbar.make(getView(), R.string.permission_storage_vrationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_PERMISSION_CALLBACK_STORAGE);
                                } catch (Exception E){
                                    Log.i("Versoes", E.toString());
                                }
                            }
                        }).show();
            } else {
                // Storage permission has not been granted yet. Request it directly.
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_CALLBACK_STORAGE);
            }
    }
/* Instala a segunda versao (splitscreen) */
    private void installSplitVersion(int position, String code, String name) {
        // Declared outside the try so the finally block can release whichever streams were opened
        // before a step failed.
        InputStream is = null;
        GZIPInputStream gzin = null;
        OutputStream fo = null;
        try {
            // position is the index in versionCodes. Index 1 is read from the asset named by
            // R.string.db_name, and every other entry from <code>.jpg in the versions folder; both
            // sources are read as gzip data.
            if (position==1) {
                is = getActivity().getAssets().open(getString(R.string.db_name));
            } else {
                File appDirectory = getActivity().getExternalFilesDir(null);
                is = new FileInputStream(appDirectory.getPath() + "/" + getActivity().getPackageName() + "/versions/" + code + ".jpg");
            }
            gzin = new GZIPInputStream(is);
            String outputFileName = "second.split";
            String OUTPUT_FOLDER = getActivity().getFilesDir().getPath();
            // The databases folder is a sibling of the files folder; e.g. "/data/user/0/pkg/files"
            // becomes "/data/user/0/pkg/databases/".
            String outputFolderName = OUTPUT_FOLDER.substring(0, OUTPUT_FOLDER.lastIndexOf("/"))+"/databases/";

            // Decompressed data goes to second.split.tmp first and is renamed to second.split only
            // after the whole stream is copied, so a failed copy leaves any existing second.split
            // in place.
            fo= new FileOutputStream(outputFolderName+outputFileName+".tmp");
            final byte[] buffer = new byte[1024];
            int res;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((res = gzin.read(buffer)) > 0) {
                fo.write(buffer, 0, res);
            }
            fo.flush();
            fo.close();
            gzin.close();
            new File(outputFolderName+outputFileName+".tmp").renameTo(new File(outputFolderName+outputFileName));
            new File(outputFolderName).listFiles();

            // The preferences are written only after the file is in place, so this call sets
            // "split" to true only once second.split has been produced.
            prefsEditor.putString("versaosplitCOD", code);
            prefsEditor.putString("versaosplitNAME", name);
            prefsEditor.putBoolean("split", true);
            prefsEditor.commit();
            backupManager.dataChanged();

            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing YourAppMainActivity, finishing any
            // activities above it, and hands it the "classw" extra set to "splitscreen".
            Intent intent = new Intent(getActivity(), YourAppMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("classw", "splitscreen");
            this.startActivity(intent);

        } catch (Exception E) {
            // Any failure while reading, decompressing, writing or saving shows the errodown
            // message; the inner try drops the message when the fragment no longer has a view or
            // activity.
            try {
                Snackbar.make(getView(), getActivity().getString(R.string.errodown),
                        Snackbar.LENGTH_LONG)
                        .show();
            } catch (Exception E2) {
            }
        } finally {
            // Also runs after success, when the streams were already closed above.
            StreamHelper.close(fo);
            StreamHelper.close(gzin);
            StreamHelper.close(is);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.i("Versoes", "Entrei no onRequestPermissionsResult. "+requestCode);
        // Code 0 is the storage request made by requestStoragePermission.
        if (requestCode == REQUEST_PERMISSION_CALLBACK_STORAGE) {
            Log.i("Versoes", "Received response for Storage permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("Versoes", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(getView(), R.string.permision_available_vstorage,
                        Snackbar.LENGTH_SHORT).show();
                // The holder is null when the clicked row is no longer laid out, e.g. after it was
                // scrolled away, and then no click is replayed.
                RecyclerView.ViewHolder holder = versionList.findViewHolderForAdapterPosition(clickedPosition);
                if (holder != null)
                    holder.itemView.performClick();

            } else {
                Log.i("Versoes", "Storage permission was NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();

            }
        } else if (requestCode == 1) {
            Log.i("Versoes", "Received response for FSTORAGE permissions request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // For request code 1, a grant replays a click on downloadButton; exceptions from
                // that click are ignored.
                Snackbar.make(getView(), R.string.permision_available_fstorage,
                        Snackbar.LENGTH_SHORT).show();

                try {
                    downloadButton.performClick();
                } catch (Exception E) {
                }

            } else {
                Log.i("Versoes", "Contacts permissions were NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();

            }
        } else {
            // Any other request code is passed on to the Fragment default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
