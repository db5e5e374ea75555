/*
 * Lists the user's verse notes, which are stored in the "Options" preferences under keys of the
 * form anotacoes_<book>_<chapter>_<verse>, ordered by book, chapter and verse. onCreateView parses
 * and sorts those keys into parallel arrays of text, book code, chapter and verse, and
 * onActivityCreated then binds the texts to the list. A tap makes that note's position the current
 * reading position and opens HomeFragment. A long press opens showNoteDialog to edit, copy, share
 * or delete the note. Each change commits the preferences, notifies BackupManager and adds a fresh
 * NotesFragment, so the list is rebuilt from storage.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.Arrays;
import java.util.Map;

public class NotesFragment extends ListFragment {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ViewGroup container;
    /**
     * The dialog and its text field are kept in fields so the anonymous button listeners in
     * showNoteDialog can reach the editor that is currently open.
     */
    AlertDialog dialog;
    EditText noteEdit;
    /**
     * noteTexts, bookCodes, chapters and verses are parallel arrays: index j in each one describes
     * the same note. noteKeys holds the matching preference keys and stays null when there are no
     * notes.
     */
    String[] noteKeys;
    String[] noteTexts;
    String[] bookCodes;
    Integer[] chapters;
    Integer[] verses;
    private BackupManager mBackupManager;

    /**
     * The drawer opens the notes list through this, with the menu item's title as the tag.
     */
    public static NotesFragment newInstance(String tagForFragment) {
        // The tag is stored in the arguments under "NOTES_FRAGMENT". Nothing in this class reads
        // it back.
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putString("NOTES_FRAGMENT", tagForFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // getAll returns every stored preference, so the note keys are found by scanning it. A key
        // counts if it contains "anotacoes_" anywhere, not only at the start.
        final Map<String,?> keys = prefs.getAll();
        int n = 0;
        for (String key : keys.keySet()) {
            if (key.contains("anotacoes_")) {
                n++;
            }
        }
        // With no notes, a single placeholder row is built. It holds the resultado2 message plus
        // the current reading position, so a tap or long press still has valid indexes.
        if (n == 0) {
            noteTexts = new String[1];
            bookCodes = new String[1];
            chapters = new Integer[1];
            verses = new Integer[1];
            // The book code is kept as a numeric string, like the parsed codes below, so the click
            // handler's Integer.parseInt also works on this placeholder.
            bookCodes[0] = String.valueOf(ResourceHelper.getBookIndex(prefs.getString("livro", "01O")));
            chapters[0] = prefs.getInt("cap", 1);
            verses[0] = prefs.getInt("ver", 1);
            noteTexts[0] = getString(R.string.resultado2);
        } else {
            noteKeys = new String[n];
            int i = 0;
            for (String key : keys.keySet()) {
                if (key.contains("anotacoes_")) {
                    try {
                        Log.v("Notas 0", key.toString());
                        // Splitting "anotacoes_5_12_3" gives ["anotacoes","5","12","3"]. A key
                        // with fewer than three parts, or with a non-numeric part, throws here;
                        // the exception is logged and the key is skipped.
                        String[] keyParts = key.split("_");
                        Log.v("Notas 0", "" + keyParts.length);
                        //zeros à esquerda para ordenar por livro, capítulo e versículo
                        String kLivro = String.format("%03d", Integer.valueOf(keyParts[1]));
                        String kCap = String.format("%03d", Integer.valueOf(keyParts[2]));
                        String kVer = "001";    //default caso algum valor venha folgado
                        if (keyParts.length > 3) {
                            kVer = String.format("%03d", Integer.valueOf(keyParts[3]));
                        }
                        // Padded, the example becomes anotacoes_005_012_003, so plain string order
                        // matches numeric order. Without padding, "anotacoes_10_1_1" would sort
                        // before "anotacoes_2_1_1".
                        noteKeys[i] = "anotacoes_" + kLivro + "_" + kCap + "_" + kVer;
                        // The counter advances only for keys that parsed, so it never passes n.
                        i++;
                    } catch (Exception e) {
                        Log.v("Notas 0", e.toString());
                    }
                }
            }
            // Trims the trailing slots left null by skipped keys, since Arrays.sort throws
            // NullPointerException on a null element.
            noteKeys = Arrays.copyOf(noteKeys, i);
            // From here n counts only the keys that parsed. If none parsed, the arrays below have
            // length zero rather than being null, so the list shows no rows at all.
            n = i;
            // If the sort or a parse below throws, noteTexts can stay null; onActivityCreated
            // covers that case with the placeholder text.
            try {
                Arrays.sort(noteKeys);
                noteTexts = new String[n];
                bookCodes = new String[n];
                chapters = new Integer[n];
                verses = new Integer[n];
                for (int j = 0; j < n; j++) {
                    Log.v("Notas 05", noteKeys[j].toString() + " " + j);
                    String[] keyParts = noteKeys[j].split("_");
                    // Integer.valueOf strips the padding again, so anotacoes_005_012_003 yields
                    // book "5", chapter 12 and verse 3. The key is then rebuilt unpadded, in the
                    // same form showNoteDialog uses for its reads and writes.
                    bookCodes[j] = Integer.valueOf(keyParts[1]).toString();
                    chapters[j] = Integer.valueOf(keyParts[2]);
                    verses[j] = Integer.valueOf(keyParts[3]);
                    noteKeys[j] = "anotacoes_" + bookCodes[j] + "_" + chapters[j] + "_" + verses[j];
                    // A key that is absent at lookup yields the text "error" for that row.
                    noteTexts[j] = prefs.getString(noteKeys[j], "error");
                }
            } catch (Exception e) {
                Log.v("Notas 1", e.toString());
            }
        }
        this.container = container;
        //salvando tag do fragmento
        int nFrags = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + (nFrags), this.getClass().getSimpleName().toString());
        nFrags++;
        prefsEditor.putInt("tfragment_size", (nFrags));
        prefsEditor.commit();
        // The superclass builds ListFragment's default list view. The notes are bound in
        // onActivityCreated, once getListView is usable.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same placeholder text as the empty case, used when onCreateView ended before noteTexts
        // was assigned.
        if (noteTexts == null) {
            noteTexts = new String[1];
            noteTexts[0] = getString(R.string.resultado2);
        }
        try {
            setListAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_pesquisa, noteTexts));
            ListView lv = getListView();
            // The text filter can shorten the visible rows, so a row's position no longer matches
            // the array index. The handlers therefore locate the clicked item in noteTexts instead
            // of using the position.
            lv.setTextFilterEnabled(true);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // k indexes all four parallel arrays, so it must fall within noteTexts.
                        // Any exception, for instance from parsing the book code, ends the tap
                        // without navigation.
                        int k = ResourceHelper.indexOfShown(noteTexts, parent.getItemAtPosition(position));
                        // Stores the chosen note under livro, cap and ver, the same keys the
                        // empty-list placeholder reads. Committing before the transaction means
                        // the new fragment sees the new position.
                        prefsEditor.putString("livro", ResourceHelper.getBookCode(Integer.parseInt(bookCodes[k])));
                        prefsEditor.putInt("cap", chapters[k]);
                        prefsEditor.putInt("ver", verses[k]);
                        prefsEditor.commit();
                        mBackupManager.dataChanged();
                        // add, rather than replace, stacks HomeFragment over this list in the same
                        // container. addToBackStack lets Back return to the notes.
                        getActivity().getSupportFragmentManager().beginTransaction().add(container.getId(), new HomeFragment()).addToBackStack((String) null).commit();
                    } catch (Exception e) {
                    }
                }
            });
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                /**
                 * Callback method to be invoked when an item in this view has been
                 * clicked and held.
                 * <p>
                 * Implementers can call getItemAtPosition(position) if they need
                 * to access the data associated with the selected item.
                 *
                 * @param parent   The AbsListView where the click happened
                 * @param view     The view within the AbsListView that was clicked
                 * @param position The position of the view in the list
                 * @param id       The row id of the item that was clicked
                 * @return true if the callback consumed the long click, false otherwise.
                 */
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // Resolves the row the same way as a tap. In the placeholder case, the dialog
                    // works on the current reading position.
                    int k = ResourceHelper.indexOfShown(noteTexts, parent.getItemAtPosition(position));
                    showNoteDialog(getString(R.string.anotacoes), getString(R.string.eanotacoes), bookCodes[k], chapters[k], verses[k]);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Builds a three-button dialog. The neutral button opens a custom editor for the note under
     * anotacoes_<livro>_<cap>_<ver>, the positive button deletes that key at once, and the
     * negative button only closes the dialog.
     */
    protected void showNoteDialog(String title, String msg, final String livro, final int cap, final int ver) {
        new AlertDialog.Builder(getActivity()).setMessage(msg).setTitle(title).setCancelable(true)
                .setNeutralButton(getString(R.string.eanotacoes_editar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String anotacao = "";
                        // The key is unpadded, matching the keys rebuilt in onCreateView. An
                        // absent note opens as an empty field.
                        anotacao = prefs.getString("anotacoes_" + livro + "_" + cap + "_" + ver, "");
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));
                        final Button btncancel = (Button) layout.findViewById(R.id.btncancel);
                        final ImageView btnsave = (ImageView) layout.findViewById(R.id.btnsave); btnsave.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
                        final ImageView btndelete = (ImageView) layout.findViewById(R.id.btndelete); btndelete.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
                        final ImageView btncopy = (ImageView) layout.findViewById(R.id.btncopy); btncopy.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
                        final ImageView btnshare = (ImageView) layout.findViewById(R.id.btnshare); btnshare.setColorFilter(ResourceHelper.getThemeColor(getContext(), com.facebook.R.attr.colorAccent));
                        // noteEdit and dialog are assigned before any of the listeners below can
                        // run, so those listeners always see the editor they belong to.
                        noteEdit = (EditText) layout.findViewById(R.id.txtanotacoes);
                        noteEdit.setText(anotacao);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(layout);
                        dialog = builder.create();
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        btnsave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Saving an empty field still stores the key with an empty string;
                                // only delete removes it.
                                prefsEditor.putString("anotacoes_" + livro + "_" + cap + "_" + ver, noteEdit.getText().toString());
                                prefsEditor.commit();
                                mBackupManager.dataChanged();
                                dialog.cancel();
                                // A new NotesFragment is added on top rather than updating this
                                // one, so the list re-reads preferences and shows the edited text
                                // in sorted order.
                                getActivity().getSupportFragmentManager().beginTransaction().add(container.getId(), new NotesFragment()).addToBackStack((String) null).commit();
                            }
                        });
                        btndelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                prefsEditor.remove("anotacoes_" + livro + "_" + cap + "_" + ver);
                                prefsEditor.commit();
                                mBackupManager.dataChanged();
                                dialog.cancel();
                                getActivity().getSupportFragmentManager().beginTransaction().add(container.getId(), new NotesFragment()).addToBackStack((String) null).commit();
                            }
                        });
                        btncopy.setOnClickListener(new View.OnClickListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onClick(View v) {
                                android.text.ClipboardManager clipboardManager;
                                clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copy uses the older text ClipboardManager API and leaves the
                                // editor open.
                                clipboardManager.setText(noteEdit.getText().toString());
                            }
                        });
                        btnshare.setOnClickListener(new View.OnClickListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onClick(View v) {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, noteEdit.getText().toString());
                                try {
                                    // A failure to start the chooser is ignored, and the editor
                                    // closes either way.
                                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                                } catch (Exception e) {
                                }
                                dialog.cancel();
                            }
                        });
                        // The outer dialog has already closed by this point because a button was
                        // pressed; this shows the custom editor in its place.
                        dialog.show();
                    }
                })
                .setPositiveButton(getString(R.string.eanotacoes_apagar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the note directly from the first dialog, without opening the
                        // editor.
                        prefsEditor.remove("anotacoes_" + livro + "_" + cap + "_" + ver);
                        prefsEditor.commit();
                        mBackupManager.dataChanged();
                        // This transaction skips the addToBackStack step used by the editor's
                        // save and delete.
                        getActivity().getSupportFragmentManager().beginTransaction().add(container.getId(), new NotesFragment()).commit();
                    }
                })
                .setNegativeButton(getString(R.string.eanotacoes_cancelar), new DialogInterface.OnClickListener() {
                    // An empty handler; the button only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * These lifecycle overrides only call the superclass and add no behavior.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
