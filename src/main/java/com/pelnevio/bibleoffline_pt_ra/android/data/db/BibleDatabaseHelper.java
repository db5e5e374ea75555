/*
 * Installs the Bible text database by decompressing a gzipped asset into the app's databases
 * directory. It records which translation was installed in the shared "Options" preferences.
 * copyBundledDatabase chooses the asset by device language: Portuguese gets the bible_pt_ra asset
 * and the value "portuguese", and any other language gets the KJV apocrypha asset and
 * "kjv_apocrypha". Both assets are written to the same file name. ensureDatabase copies only when
 * the file cannot be opened, reloadDatabase always copies, and both let the helper open and close
 * the file first.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data.db;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class BibleDatabaseHelper extends SQLiteOpenHelper {   

    private static String bibleAssetName = "bible_pt_ra.jpg";
    private static String kjvAssetName = "kjv_apocrypha.jpg";
    private SQLiteDatabase database;
    private final Context context;
    private String databasePath;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;

    public BibleDatabaseHelper(Context c) {
    	
        // The helper's database name is the file that copyBundledDatabase writes, so
        // getReadableDatabase and the copy work on the same file.
        super(c, bibleAssetName, null, 1);

        String path = null;
		
        this.context = c;
        path = context.getFilesDir().getPath();
        path = path.substring(0, path.lastIndexOf("/")) + "/databases/";
        databasePath = path;  	
        Log.v("BD: context() MAIN", databasePath + bibleAssetName);

        
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", this.context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        

        
    }
    
// Make sure the database exists and create it if it doesn't

	public void ensureDatabase() throws IOException {
	    if (!databaseExists()) {
	        // Opening through the helper creates the directory and an empty file for the copy to
	        // overwrite. The handle is closed so it is not reused after the copy.
	        getReadableDatabase().close();
	        try{
	            Log.v("Banco de Dados: teste()", databasePath + bibleAssetName);
	            copyBundledDatabase();
	        } catch (IOException e) {
	            // A copy failure surfaces as an unchecked Error with a fixed message, so no
	            // IOException leaves this method from the copy.
	            throw new Error("Error copying database");
	        }
	    }
    }
    
	public void reloadDatabase() throws IOException {
	        // Unlike ensureDatabase, this copies even when a database already exists. It replaces
	        // the installed translation with the one that matches the current language.
	        getReadableDatabase().close();
	        try{
	            copyBundledDatabase();
	        } catch (IOException e) {
	            throw new Error("Error copying database");
	        }
	    }


//  Returns true if the database exists, otherwise returns false   
	private boolean databaseExists() {
	  SQLiteDatabase checkDB = null;
	  try {
	      String myPath = databasePath + bibleAssetName;
	      // Any SQLiteException, such as one from a missing file, leaves checkDB null, which
	      // counts as absent.
	      checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	  } catch (SQLiteException e) {
	  }
	  if (checkDB != null) {
	      checkDB.close();
	  }
	  return checkDB != null ? true : false;
	}
	

	private void copyBundledDatabase() throws IOException{
		
		String inputFileName = bibleAssetName;
    
	    // Only the language code is compared. For example, pt_BR and pt_PT both yield "pt" and get
	    // the Portuguese asset, while en or es falls through to the KJV asset.
	    String currentLanguage = Locale.getDefault().getLanguage().toString();
	    
	    if(!currentLanguage.contentEquals("pt")){
	    	inputFileName = kjvAssetName;
	    	// The preference is committed before the asset is opened, so the new value is recorded
	    	// even if the copy later fails.
	    	preferencesEditor.putString("versaob", "kjv_apocrypha");
	        preferencesEditor.commit();
	    }else{
	    	inputFileName = bibleAssetName;
	    	preferencesEditor.putString("versaob", "portuguese");
	        preferencesEditor.commit();
	    }
	    
	    
	    //Open our local gzipped file as the input stream
	    GZIPInputStream gzis = new GZIPInputStream(context.getAssets().open(inputFileName));
		
	    Log.v("Banco de Dados: copy", databasePath + bibleAssetName);
	        
	    // The output always uses the Portuguese asset's name, whichever asset was read, so every
	    // other method finds the installed file under one path.
	    String outputFileName = databasePath + bibleAssetName;
	        
	    OutputStream myOutput = null;
	    try {
	    //Create the empty database
	    myOutput = new FileOutputStream(outputFileName);
	    
	    //Transfer bytes from the inputfile to the outputfile
	    byte[] buffer = new byte[1024];
	    int length;
	    while ((length = gzis.read(buffer))>0){
	        myOutput.write(buffer, 0, length);
	    }
	    
	    myOutput.flush();
	    } finally {
	    //Close and clear the streams
	    try {
	        // Closes the output only if it was created. The nested finally closes the input even
	        // when that close throws.
	        if (myOutput != null) myOutput.close();
	    } finally {
	        gzis.close();
	    }
	    }
	  

		}

    public void openDatabase() {
        String myPath = databasePath + bibleAssetName;
        try {
         	// Open failures are swallowed, leaving database unchanged, or null if it was never
         	// opened.
         	database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
         	} catch (Exception e) {
        }
    }

    public void openReadOnlyDatabase() {
        // Like openWritableDatabase, a file that cannot be opened throws to the caller.
        database = SQLiteDatabase.openDatabase(databasePath + bibleAssetName, null, SQLiteDatabase.OPEN_READONLY);
    }

    public void openWritableDatabase() {
        // Stores the writable handle in the same field that close releases.
        database = SQLiteDatabase.openDatabase(databasePath + bibleAssetName, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // Releases the field's handle first, then the helper's own connection.
        if(database != null)
            database.close();
        super.close();
    }
    
    /**
     * Empty because the contents come from the copied asset rather than from a schema.
     */
    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }        

    
}
