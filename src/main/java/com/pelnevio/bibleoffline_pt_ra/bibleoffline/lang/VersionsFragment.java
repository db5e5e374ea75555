/*
 * Builds a searchable list of Bible versions from a string-array resource plus any "sqlite_" files
 * found in the app's external versions folder, marks each one as installed or downloadable, and
 * shows them in a RecyclerView through VersionAdapter. onCreate reads the section number, and
 * onCreateView parses the entries into parallel arrays and then into ListItem objects kept in a
 * static list. For section 1, the options menu adds search filtering, import and history erasure.
 * Two storage-permission flows share onRequestPermissionsResult: request code 0 comes from tapping
 * a list item and replays that click, and code 1 comes from import and replays the import button.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ListItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.VersionAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnQueryTextListener so that the SearchView in the options menu reports each change in
 * its text to onQueryTextChange, which filters the list.
 */
public class VersionsFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    final String tag = "maintag";
    /**
     * Handed to the adapter at the end of onCreateView; nothing else in this class reads it.
     */
    String baseUrl = "http://static.versions.example/versions/";
    int sectionNumber = 1;
    View rootView;
    private ViewGroup container;
    private Context context;
    private BackupManager bm;
    /**
     * names, codes, abbreviations, categories and installedFlags are parallel arrays, all sized to
     * versionCount, where index i describes entry i of the combined entry list.
     */
    String[] names;
    String[] codes;
    String[] abbreviations;
    String[] categories;
    /**
     * 1 when the version's ".jpg" marker file exists or the index is 1, otherwise 0.
     */
    Integer[] installedFlags;
    Integer mode;
    String currentVersion;
    Integer lastPosition;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * currentIndex and selectedIndex hold the index whose code equals currentVersion,
     * clickedPosition is the row to replay after a permission grant, and scrollPosition is the row
     * the list was scrolled to.
     */
    int versionCount, currentIndex, selectedIndex, clickedPosition, scrollPosition;
    boolean flag;

    RecyclerView recyclerView;
    Button importButton;

    /**
     * Static, so every instance shares it; each onCreateView replaces it, and collapsing the
     * search view restores the adapter from it.
     */
    private static List<ListItem> versions;
    private FirebaseAuth auth;

    VersionAdapter adapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The fragment must be created here so that onCreate finds an arguments Bundle; onCreate calls
     * getInt on getArguments() with no null check.
     */
    public static VersionsFragment newInstance(int sectionNumber) {
        VersionsFragment fragment = new VersionsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabling the menu here means menu creation follows onCreateView, which has already set
        // mode and the adapter that the menu code and the collapse listener use.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only section 1 gets this menu, so the search, import and erase actions exist only there.
        if (sectionNumber == 1) {
            inflater.inflate(R.menu.menu_lang_new, menu);
            if (ResourceHelper.isDarkMode(mode)) {
                for (int i = 0; i < menu.size(); i++) {

                    // Any failure while tinting, such as the activity having no R.id.toolbar view,
                    // is swallowed, and only that item's tint is lost.
                    try {
                        Drawable p = menu.getItem(i).getIcon();
                        if (p != null) {
                            // mutate() gives this icon its own state, so the white filter does not
                            // spread to other users of the same drawable resource.
                            p.mutate();
                            p.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white),
                                    PorterDuff.Mode.SRC_ATOP);
                        }

                        Toolbar toolbar = ((Toolbar) getActivity().findViewById(R.id.toolbar));
                        Drawable d = toolbar.getOverflowIcon();
                        if (d != null) {
                            d = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
                            android.support.v4.graphics.drawable.DrawableCompat.setTint(d.mutate(),
                                    android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
                            toolbar.setOverflowIcon(d);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // The import item uses an action-view layout, so clicks reach the inner button and go
            // to importClickListener rather than onOptionsItemSelected.
            Button importMenu = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.import_menu)).findViewById(R.id.import_mode);
            importMenu.setOnClickListener(importClickListener);
            // The import button is the one clicked again once the storage permission is granted.
            importButton = importMenu;
            MenuItem searchItem = menu.findItem(R.id.action_search);
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                searchView.setOnQueryTextListener(this);
            }
            MenuItemCompat.setOnActionExpandListener(searchItem, new
                    MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            // Restore the full list
                            adapter.updateList(versions);
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true;
                        }
                    });
        }

    }

    private View.OnClickListener importClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.v("Versoes", "Entrei Support1");

            final int permissionCheck = android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            // Below API 23, permissions are granted at install time, so the file explorer opens
            // directly whatever checkSelfPermission returns.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
                requestStorageAccessWithRationale();

            } else {

                Log.v("Versoes", "Entrei Support2");

                // Launched only once read access is available; the explorer is started with no
                // extras.
                Intent intent = new Intent(context, FileExploreActivity.class);
                startActivity(intent);
            }

        }
    };

    /**
     * Uses request code 1, which onRequestPermissionsResult maps to the import flow, so that a
     * grant replays a click on importButton.
     */
    private void requestStorageAccessWithRationale() {
        Log.i("Versoes",
                "STORAGE permission has NOT been granted. Requesting permission.");

        // True when the user has already denied once; the Snackbar then stays up until OK is
        // tapped, and only that tap sends the request.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            Log.i("Versoes",
                    "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(getView(), R.string.permission_storage_frationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        1);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .show();
        } else {
            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same permission check as importClickListener, used when the menu item itself is
        // delivered as a selection.
        if (id == R.id.import_menu) {

            Log.v("Versoes", "Entrei Support1");

            final int permissionCheck = android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
                requestStorageAccessWithRationale();

            } else {

                Log.v("Versoes", "Entrei Support2");

                Intent intent = new Intent(context, FileExploreActivity.class);
                startActivity(intent);
            }

            return true;
        }

        // Deletes every file in the versions folder, including the ".jpg" markers and the sqlite
        // files, so all versions then show as not installed.
        if (id == R.id.erasehistory) {
            File external = getActivity().getExternalFilesDir(null);
            File directory = new File(external, "/" + getActivity().getPackageName() + "/versions/");
            File[] files = directory.listFiles();
            // If the folder does not exist, listFiles returns null, so nothing is deleted and the
            // fragment is not reloaded.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // The boolean result is ignored; an entry that cannot be deleted, such as a
                    // non-empty subdirectory, stays in place.
                    files[i].delete();
                }
                //Recarregar fragment para forçar atualizar status da versão
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows on every return to the fragment, for example after coming back from
        // FileExploreActivity; the adapter exists by then because onCreateView runs before
        // onResume.
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full static list on every keystroke, not the previous result, so deleting
        // characters widens the match again.
        List<ListItem> filteredModeList = filterVersions(versions, newText);
        adapter.updateList(filteredModeList);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; filtering
        // happens only in onQueryTextChange.
        return false;
    }

    /**
     * Case-insensitive substring match on abbreviation, name or description. For example, the
     * query "ARA" becomes "ara" and keeps any item whose abbreviation contains "ara". An empty
     * query matches every item, because contains("") is always true.
     */
    private List<ListItem> filterVersions(List<ListItem> models, String query) {
        query = query.toLowerCase();
        final List<ListItem> filteredModeList = new ArrayList<>();
        for (ListItem model : models) {
            final String text = model.getAbbreviation().toLowerCase();
            final String text2 = model.getName().toLowerCase();
            final String text3 = model.getDescription().toLowerCase();
            if (text.contains(query) || text2.contains(query) || text3.contains(query)) {
                filteredModeList.add(model);
            }
        }
        return filteredModeList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 1 when the key is missing, so such a fragment still gets the options menu.
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 1);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored in fields because the click listeners, the icon tinting and the adapter need the
        // activity context later.
        context = getActivity();
        this.container = container;
        bm = new BackupManager(context);

        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);

        editor = preferences.edit();

        // Theme mode stored under "modo", default 0; a value of 1 tints every list icon white
        // further down.
        mode = preferences.getInt("modo", 0);
        // Code of the version in use, falling back to the string resource; it decides the
        // highlighted and scrolled-to row.
        currentVersion = preferences.getString("versaob", getString(R.string.versaob));
        lastPosition = 0;
        clickedPosition = 0;
        scrollPosition = 0;
        flag = false;
        // Appends this class's simple name to a list kept in preferences. For example, if the size
        // is 3, the name goes under "tfragment_3" and the size becomes 4. commit() writes
        // synchronously.
        int tfragment_size = preferences.getInt("tfragment_size", 0);
        editor.putString("tfragment_" + tfragment_size, getClass().getSimpleName().toString());
        editor.putInt("tfragment_size", ++tfragment_size);
        editor.commit();
        rootView = inflater.inflate(R.layout.pref_lang_main_recycler_noads, container, false);

        auth = FirebaseAuth.getInstance();

        // Copied into an ArrayList because the list returned by Arrays.asList has a fixed size,
        // and entries are removed and added below.
        List<String> entries = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));
        // remover as versões que não demonstrar para a categoria contrária
        if (!("pt_ra_paid").equals("pt_ra") && !("pt_ra_paid").equals("apostolica")) {
            Iterator<String> iter = entries.iterator();
            while (iter.hasNext()) {
                String version = iter.next();
                if (version.contains("apostolica")) {
                    iter.remove();
                }
            }
        }

        File external = getActivity().getExternalFilesDir(null);
        File directory = new File(external, "/" + getActivity().getPackageName() + "/versions/");
        // A missing folder gives null, and then no sqlite entries are added.
        File[] files = directory.listFiles();
        if (files != null) {
            Log.v("Sem Sqlite Total: ", "" + files.length);
            boolean added = false;
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Verificar se existe alguma sqlite e acrescentar
                String sNew = file.getName();
                Log.v("Sqlite", sNew);
                // A file named "sqlite_abc.db3" becomes code "sqlite_abc", name "Bíblia Sqlite:
                // abc", abbreviation "sqlite_abc" and category "Sqlite". substring(7, …) skips the
                // 7-character prefix, and length − 4 drops the last four characters. The name must
                // be at least 11 characters long, or substring throws.
                if (sNew.startsWith("sqlite_")) {
                    Log.v("Sqlite", "Entrei para atualizar Sqlite");
                    if (!added) {
                        // The "Sqlite" header entry is added only once, before the first sqlite
                        // file, and only if at least one such file exists.
                        entries.add("0;Sqlite;0;Sqlite");
                        added = true;
                    }
                    entries.add(file.getName().substring(0, file.getName().length() - 4) + ";Bíblia Sqlite: " + file.getName().substring(7, file.getName().length() - 4) + ";" + file.getName().substring(0, file.getName().length() - 4) + ";Sqlite");
                }
            }
        }
        String[] s = new String[entries.size()];
        entries.toArray(s);
        Log.v("Sqlite Total: ", "" + s.length);
        versionCount = s.length;
        names = new String[versionCount];
        codes = new String[versionCount];
        installedFlags = new Integer[versionCount];
        abbreviations = new String[versionCount];
        categories = new String[versionCount];

        String[] teste = {"portuguese", "Portuguese", "AA"};

        // Each entry must have at least four ";" fields, or v[1..3] throws
        // ArrayIndexOutOfBoundsException. Extra fields are ignored.
        for (int i = 0; i < versionCount; i++) {
            // entry format: code;name;abbreviation;category
            String[] v = s[i].split(";");
            names[i] = v[1];
            codes[i] = v[0];
            abbreviations[i] = v[2];
            categories[i] = v[3];

            // If several codes match, the last one wins; if none matches, both indexes keep
            // whatever value they held before.
            if (codes[i].contentEquals(currentVersion)) {
                currentIndex = i;
                selectedIndex = i;
            }

            // the entry at index 1 always counts as installed
            File newFile = new File(external, "/" + getActivity().getPackageName() + "/versions/" + codes[i] + ".jpg");
            // Installation is detected only by a marker file named after the code with ".jpg", in
            // the same versions folder.
            if (newFile.exists() || (i == 1)) {
                installedFlags[i] = 1;

            } else {
                installedFlags[i] = 0;

            }

        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.myList);
        // The list's size doesn't change with its content, so RecyclerView can skip relayout when
        // items change.
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity());

        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.VERTICAL);

        // prepare the list items
        versions = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Log.v("Sqlite Total i: ", names[i] + " " + i);
            ListItem item = new ListItem();
            // index is the entry's position as a string, so it matches the row position only until
            // a search filters the list.
            item.index = String.valueOf(i);
            item.name = names[i];
            item.code = codes[i];
            item.abbreviation = abbreviations[i];
            item.category = categories[i];

            Drawable icon;
            // Installed versions, and the code "portuguese", get the save icon; the rest get the
            // cloud-download icon unless they are the current version.
            if ((installedFlags[i] == 1) || ("portuguese").contentEquals(codes[i])) {
                int iconResource = R.drawable.ic_save_black_24dp;
                Drawable icon2 = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), iconResource, getContext().getTheme());
                if (codes[i].contentEquals(currentVersion)) {
                    iconResource = R.drawable.ic_save_black_24dp;
                    icon2 = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), iconResource, getContext().getTheme());
                    // Scrolls the list so the current version's row is at the top, and records
                    // that row in scrollPosition.
                    horizontalLayoutManagaer.scrollToPositionWithOffset(i, 0);
                    scrollPosition = i;
                }
                // Each icon is a new VectorDrawableCompat instance, so the white filter here
                // applies to this row only.
                if (mode == 1) {
                    icon2.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white),
                            PorterDuff.Mode.SRC_ATOP);
                }
                item.icon = icon2;
            } else {
                icon = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getContext().getTheme());

                if (codes[i].contentEquals(currentVersion)) {
                    icon = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getContext().getTheme());
                    horizontalLayoutManagaer.scrollToPositionWithOffset(i, 0);
                    scrollPosition = i;
                }
                if (mode == 1) {
                    icon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white),
                            PorterDuff.Mode.SRC_ATOP);
                }
                item.icon = icon;

            }

            // Evaluated per row: a signed-in Firebase user gets the filled person icon, otherwise
            // the outline icon is shown.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            Drawable person = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_person_outline_black_24dp, getContext().getTheme());
            if (user != null) {
                Log.v("Versoes", "user: Entrei: " + user);
                person = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_person_black_24dp, getContext().getTheme());
            }

            if (mode == 1) {
                person.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            item.userIcon = person;

            item.type = 4;
            versions.add(item);
        }


        // Set the LayoutManager that
        // this RecyclerView will use.
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        // The click only records the position and asks for read permission when it is missing.
        // Recording the position first lets onRequestPermissionsResult replay the same row after a
        // grant.
        adapter = new VersionAdapter(versions, context, new VersionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                try {
                    clickedPosition = position;
                    final int permissionCheck = android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    // On API 23+ without the permission, the request starts; otherwise this
                    // listener does nothing else.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
                        requestStorageAccess();
                    }
                } catch (Exception e) { }
            }
        });
        adapter.baseUrl = baseUrl;
        // A failure while attaching the adapter is swallowed, and the view is still returned with
        // an empty list.
        try {
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {

        }

        return rootView;
    }

    /**
     * Same rationale-then-request pattern as requestStorageAccessWithRationale, but it uses
     * request code 0 and the version-specific rationale text, so a grant replays the list click.
     */
    public void requestStorageAccess() {
        Log.i("Versoes", "STORAGE permission has NOT been granted. Requesting permission.");
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i("Versoes", "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(getView(), R.string.permission_storage_vrationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        0);
                            } catch (Exception e) {
                                Log.i("Versoes", e.toString());
                            }
                        }
                    })
                    .show();

        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i("Versoes", "Entrei no onRequestPermissionsResult. " + requestCode);
        // Code 0 answers the list-item request from requestStorageAccess.
        if (requestCode == 0) {
            Log.i("Versoes", "Received response for Storage permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("Versoes", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(getView(), R.string.permision_available_vstorage,
                        Snackbar.LENGTH_SHORT).show();
                // findViewHolderForAdapterPosition returns null when that row is not laid out, for
                // example after scrolling it off screen; the resulting exception is caught and the
                // click is not replayed.
                try {
                    // Repeat the click on the item that asked for the permission
                    recyclerView.findViewHolderForAdapterPosition(clickedPosition).itemView.performClick();
                } catch (Exception e) {
                }

            } else {
                Log.i("Versoes", "Storage permission was NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();

            }

        } else if (requestCode == 1) {

            Log.i("Versoes", "Received response for FSTORAGE permissions request.");

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(getView(), R.string.permision_available_fstorage,
                        Snackbar.LENGTH_SHORT)
                        .show();
                try {
                    // The permission is now granted, so the replayed click takes the else branch
                    // of importClickListener and opens FileExploreActivity. If the menu was never
                    // built, importButton is null and the exception is caught.
                    importButton.performClick();
                } catch (Exception e) {
                }

            } else {
                Log.i("Versoes", "Contacts permissions were NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else {

            // Any other request code goes to the base Fragment handling unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
