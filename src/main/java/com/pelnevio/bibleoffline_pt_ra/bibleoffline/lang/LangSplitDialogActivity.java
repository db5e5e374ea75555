/*
 * Lets the user pick, from the versions present on the device, the one to open as the second text
 * in split-screen reading. onCreate merges the version list from resources with any "sqlite_"
 * files in the app's external versions folder. It parses each "code;name;language;type" entry into
 * parallel arrays and keeps the available ones in three lists that share one position per row. A
 * tap unpacks the chosen gzip data into the databases folder as "second.split", stores the choice
 * in the "Options" preferences and returns to the main activity with a split-screen extra. Each
 * row highlights a fixed query and bolds the version name.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornera.android.core.util.StreamHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LangSplitDialogActivity extends Activity{

    /**
     * Parallel arrays over every merged entry, each of length versionCount; index i in all of them
     * describes the same version.
     */
    String[] names;
    String[] codes;
    /**
     * 1 when the version can be opened (its .jpg file exists, or it sits at index 1), otherwise 0.
     */
    Integer[] available;
    String[] languages;
    String[] types;
    int versionCount;
    int selectedIndex;
    int selectedPosition;

    String savedVersion;
    Integer startIndex;
    Integer mode;
    int retries;
    int attempts;
	boolean splitPending;
	boolean splitEnabled;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager mBackupManager;
	/**
	 * Parallel to the rows shown: position p in each list describes row p, so a click position
	 * indexes all three directly.
	 */
	List<String> displayNames;
	List<String> versionCodes;
	List<String> languageCodes;
	
      @Override
      protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		
    		//INICIA ARQUIVO OPTIONS
    		mBackupManager = new BackupManager(this);
    		preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
    		preferencesEditor = preferences.edit();
    		mode = preferences.getInt("modo", 0);
    		splitEnabled = preferences.getBoolean("split", false);
          // Code of the main version; when nothing is stored it falls back to the default from
          // resources.
          savedVersion = preferences.getString("versaob", getString(R.string.versaob));
          startIndex = 0;
          retries = 0;
          attempts = 0;
          splitPending = false;
          
         if (mode >= 1){
        	 int currentTheme = ResourceHelper.getDialogTheme(mode, true);
            setTheme(currentTheme);
         }
         setContentView(R.layout.activity_lang_split_dialog);

         // Reads the accent of the theme set just above, so this must run after setTheme.
         int titleTextColor = ResourceHelper.getThemeColor(this, R.attr.colorAccent);
         ((TextView)findViewById(R.id.TitleColor)).setTextColor(titleTextColor);          
          
        String[] splitAvailableArray = this.getResources().getStringArray(R.array.pref_lang_new);
        List<String> splitAvailableList = new ArrayList<>(Arrays.asList(splitAvailableArray));

        // Add the downloaded Sqlite versions to the list
        File external_dir = getExternalFilesDir(null);
        // Downloaded versions sit in a package-named subfolder of the external files directory;
        // listFiles returns null when that folder is missing or unreadable, and the check below
        // then skips the scan.
        File sqlFiles = new File(external_dir, "/" + this.getPackageName() + "/versions/");
        File[] sqlList = sqlFiles.listFiles();

        if (sqlList != null) {
        	boolean sqliteidentified = false;
            for (int i = 0; i < sqlList.length; i++) {
                File file = sqlList[i];
                Log.v("Sqlite", file.getName());
                if (file.getName().startsWith("sqlite_")) {
                    Log.v("Sqlite", "Entrei para atualizar Sqlite");
                    // One "Sqlite" header entry is added before the first matching file, however
                    // many files match.
                    if (!sqliteidentified) {
                    	splitAvailableList.add("0" + ";Sqlite" + ";0" + ";Sqlite");
                    	sqliteidentified = true;
                    }
                    // Drops the 7-character "sqlite_" prefix and the last four characters: a file
                    // sqlite_abc.ext gives the name "Bíblia Sqlite: abc" and the code
                    // "sqlite_abc", which also fills its language field.
                    String name = "Bíblia Sqlite: " + file.getName().substring(7, file.getName().length() - 4);
                    String value = file.getName().substring(0, file.getName().length() - 4);
                    splitAvailableList.add(value + ";"+ name + ";"+value + ";Sqlite");
                    
                }
            }
        }
          
          String[] splitAvailable = new String[splitAvailableList.size()];
          splitAvailableList.toArray(splitAvailable);

          versionCount = splitAvailable.length;
          names = new String[versionCount];
          codes = new String[versionCount];
          available = new Integer[versionCount];
          languages = new String[versionCount];
          types = new String[versionCount];
          String language = "portuguese";
          String language_display = "Portuguese";
          String language_code = "AA";
          String split;
          for (int i = 0; i < versionCount; i++) {
              split = splitAvailable[i];
              // Each entry needs at least four ';'-separated fields, code, name, language and type
              // in that order; fewer would throw on parts[3].
              String[] parts = split.split(";");
              names[i] = parts[1];
              codes[i] = parts[0];
              languages[i] = parts[2];
              types[i] = parts[3];
              // If several entries share the saved code, the last one wins.
              if (codes[i].contentEquals(savedVersion)) {
                  selectedIndex = i;
                  selectedPosition = i;
              }
              // A version is available if its file was downloaded; index 1 is the bundled one
              File check = new File(external_dir, "/" + this.getPackageName() + "/versions/" + codes[i] + ".jpg");
              // For code X the file checked is X.jpg, so the Sqlite header entry with code "0" is
              // listed only if a 0.jpg exists.
              if (!check.exists() && i != 1) {
                  available[i] = 0;
              } else {
                  available[i] = 1;
              }
          }



         displayNames = new ArrayList<String>();
         versionCodes = new ArrayList<String>();
         languageCodes = new ArrayList<String>();
         for (int i = 0; i < names.length; i++) {
             if (available[i] == 1) {
                 // Row text is "name - language"; getView relies on the first '-' to end the bold
                 // part.
                 displayNames.add(names[i] + " - " + languages[i]);
                 versionCodes.add(codes[i]);
                 languageCodes.add(languages[i]);
             }
         }

          
          String[] displayNamesArray = displayNames.toArray(new String[displayNames.size()]);

      	ListView lv=(ListView)findViewById(R.id.listview);
      	VersionListAdapter adapter = new VersionListAdapter(getApplicationContext(), R.layout.list_pesquisa_dialog, R.id.listview, displayNamesArray); 
      	lv.setAdapter(adapter);
         lv.setTextFilterEnabled(true);
         lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            	 // The row's index in codes: index 1 (the bundled version) is read from the asset,
            	 // every other row from its downloaded file.
            	 int defaultIndex = Arrays.asList(codes).indexOf(versionCodes.get(position));
            	 // The row's language field is passed as the third argument and is what gets
            	 // stored under "versaosplitNAME".
            	 installVersion(defaultIndex, versionCodes.get(position), languageCodes.get(position));
            }
         });
 
     }
     
     
     // Unpacks the chosen version into the databases folder as the split-screen database
     private void installVersion(int position, String code, String name){
 		InputStream inputStream = null;
 		GZIPInputStream gzipInputStream = null;
 		OutputStream outputStream = null;
 		try {
 			// Both sources must hold gzip data, since everything is read through GZIPInputStream.
 			if (position == 1) {
 				inputStream = getApplicationContext().getAssets().open(	getString(R.string.db_name));
 			} else {
 				inputStream = new FileInputStream(getExternalFilesDir(null).getPath() + "/" + this.getPackageName()	+ "/versions/" + code + ".jpg");
 			}
 			gzipInputStream = new GZIPInputStream(inputStream);
 			String pathdelete = getFilesDir().getPath();
 			// Takes the parent of the files directory, so a files path ending in /app/files gives
 			// the target /app/databases/second.split.
 			pathdelete = pathdelete.substring(0, pathdelete.lastIndexOf("/"));
 			String filePathToDelete = pathdelete + "/databases/";
 			String outFileName = filePathToDelete + "second.split";
 			// Copying into a .tmp file and renaming only after a full copy leaves any earlier
 			// second.split untouched when the copy throws.
 			outputStream = new FileOutputStream(outFileName + ".tmp");
 			byte[] buffer = new byte[1024];
 			int length;

 			// Copies in 1 KB chunks until read returns -1 at the end of the decompressed data.
 			while ((length = gzipInputStream.read(buffer)) > 0) {
 				outputStream.write(buffer, 0, length);
 			}

 			outputStream.flush();
 			outputStream.close();
 			gzipInputStream.close();
 			new File(outFileName + ".tmp").renameTo(new File(outFileName));

 			File delete = new File(filePathToDelete);
 			File[] pathlist = delete.listFiles();
 			//SPLITVERSIONS
 			preferencesEditor.putString("versaosplitCOD", code);
 			preferencesEditor.putString("versaosplitNAME", name);
 			preferencesEditor.putBoolean("split", true); // value to store
 			preferencesEditor.commit();
 			// Tells the backup service that the preferences have changed.
 			mBackupManager.dataChanged();
 			
 	        Intent iActivity = new Intent(LangSplitDialogActivity.this, YourAppMainActivity.class); 
	        // CLEAR_TOP closes the activities above an existing main activity in the task, this
	        // dialog included, instead of stacking a new copy.
	        iActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        iActivity.putExtra("classw", "splitscreen");   		
	        startActivity(iActivity);
 			
 		} catch (Exception e) {
 			// Any failure while opening or copying shows one generic error; the Snackbar call is
 			// guarded as well and its own failure is ignored.
 			try{
 			Snackbar.make(findViewById(android.R.id.content), getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
 			}catch(Exception i)
 	        {			
 	        }
 		} finally {
 			StreamHelper.close(outputStream);
 			StreamHelper.close(gzipInputStream);
 			StreamHelper.close(inputStream);
 		}

     }

 private class VersionListAdapter extends ArrayAdapter<String>{
     String[] items;
     LayoutInflater inflater;
     public VersionListAdapter(Context context, int resource, int istextViewResourceId, String[] items){
             super(context,resource,istextViewResourceId,items);
             this.items=items;
             inflater=(LayoutInflater)(getSystemService(Context.LAYOUT_INFLATER_SERVICE));

     }



     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         // Each row is inflated anew, and its text view, which shares the id R.id.listview,
         // receives the row's display string.
         View row = inflater.inflate(R.layout.list_pesquisa_dialog, null, false);
         TextView text1 = (TextView) row.findViewById(R.id.listview);
         text1.setText(items[position]);
         // The query is fixed, so occurrences of "tobin" in the row text, ignoring case and
         // accents, are drawn red.
         String queryText = "tobin";
         Spannable highlighted = highlightMatches(text1.getText().toString(), queryText, 
                 Color.RED);
         try{
         final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
         // Bolds from the start up to the first '-', e.g. "ABC - pt" bolds "ABC "; without a '-',
         // indexOf gives -1, setSpan throws, and the row keeps only the red highlight.
         highlighted.setSpan(boldSpan, 0, text1.getText().toString().indexOf("-"), 
                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }catch(Exception x){
         }
         text1.setText(highlighted);  
         return row;
     }
 }
 
          // Colors every accent- and case-insensitive occurrence of the query
          private Spannable highlightMatches (final String originalText, final String query, final int color) {
         // Matches are found in a lower-cased, accent-stripped copy and colored at the same
         // indices in the original, which lines up when each accented letter decomposes into one
         // base letter plus marks. Example: "Tóbin" strips to "tobin", so the match at 0 colors
         // indices 0 to 5.
         int k = 0;
         Spannable spannable = new SpannableString(originalText);

         while (true) {
             String originalText_str = originalText.toLowerCase();
             String query_str = query.toLowerCase();
             originalText_str = stripAccents(originalText_str);
             query_str = stripAccents(query_str);
             k = originalText_str.indexOf(query_str, k);
             ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
             if (k >= 0) {
                 int endSpan = k + query.length();
                 spannable.setSpan(colorSpan, k, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 // The search resumes after each match, so matches never overlap: "aaaa" with
                 // query "aa" colors 0–2 and 2–4.
                 k += query.length();
             } else break;
         }
         return spannable;
     }
     private String stripAccents(final String s) {
         // NFD splits accented letters into a base letter plus combining marks, which the pattern
         // then removes, so "ção" becomes "cao".
         final String nfdNormalizedString = Normalizer.normalize(s, Normalizer.Form.NFD);
         final Pattern pattern = Pattern.compile("[\\p{InCombiningDiacriticalMarks}]");
         return pattern.matcher(nfdNormalizedString).replaceAll("");
     }

 
}
