/*
 * Manages a read-only SQLite database shipped as a gzipped asset and unpacked into the app's
 * databases directory under the same name as the asset. reloadDatabase lets SQLiteOpenHelper open
 * and close the file first, then overwrites it with the decompressed asset and records the choice
 * in the shared "Options" preferences. ensureDatabase has the helper open the file only when a
 * direct read-only open fails, and it copies nothing. openDatabase keeps its own handle in a
 * field, which close releases together with the helper's.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data.db;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class ApostolicaDatabaseHelper extends SQLiteOpenHelper {   

    private static String assetName = "apostolica.split";
    private static String fileName = "apostolica.split";
    private SQLiteDatabase database;
    private final Context context;
    private String databasePath;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;

    public ApostolicaDatabaseHelper(Context c) {
        super(c, assetName, null, 1);

        String path = null;
		
        this.context = c;
        path = context.getFilesDir().getPath();
        // Takes the parent of the files directory and appends /databases/; for example,
        // /data/data/pkg/files becomes /data/data/pkg/databases/. The trailing slash matters
        // because file names are appended directly.
        path = path.substring(0, path.lastIndexOf("/")) + "/databases/";
        databasePath = path;  	
        
        
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", this.context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }
    
	public void ensureDatabase() throws IOException {
	    if (!databaseExists()) {
	        // When the file is absent, the helper creates an empty database. Because onCreate is
	        // empty, no tables or asset contents are added here.
	        getReadableDatabase();
	    }
    }
	
	
	/**
	 * Copies even when the file exists. An IOException is passed on to the caller, so this
	 * returns normally only when the copy happened.
	 */
	public void reloadDatabase() throws IOException {
	        // Lets the helper create the directory and file before the copy writes to that path.
	        // The helper's handle is closed first so it does not stay pointed at contents that are
	        // about to be replaced.
	        getReadableDatabase().close();
	        try{
	            copyAssetDatabase();
	        } catch (IOException e) {
	            throw e;
	        }
	    }

	private void copyAssetDatabase() throws IOException {

	    String inputFileName = assetName;

	    String outputFileName = assetName;

	    // The asset is read through GZIP decompression, so the bytes written are the inflated
	    // database, not the compressed asset.
	    GZIPInputStream gzis = new GZIPInputStream(context.getAssets().open(inputFileName));
	    OutputStream myOutput = null;
	    try {
	        //Open the empty db as the output stream
	        String outputFilePath = databasePath + assetName;
	        myOutput = new FileOutputStream(outputFilePath);

	        //Transfer bytes from the inputfile to the outputfile
	        byte[] buffer = new byte[1024];
	        int length;
	        // Copies in 1024-byte chunks until read returns -1 at the end of the decompressed
	        // data.
	        while ((length = gzis.read(buffer)) > 0){
	                myOutput.write(buffer, 0, length);
	        }

	        myOutput.flush();
	    } finally {
	        //Close the streams
	        try {
	            // myOutput stays null if the FileOutputStream constructor throws, so only an
	            // opened stream is closed. The nested finally still closes the GZIP input even if
	            // that close throws.
	            if (myOutput != null) {
	                myOutput.close();
	            }
	        } finally {
	            gzis.close();
	        }
	    }

	    // Set to apostolica only after the asset has been copied.
	    preferencesEditor.putString("versaob", "apostolica");
	    // commit writes the preference to disk synchronously before returning.
	    preferencesEditor.commit();
	}

	
	private boolean databaseExists() {
	  SQLiteDatabase checkDB = null;
	  try {
	      String myPath = databasePath + assetName;
	      // Any SQLiteException, such as one from a missing or unreadable file, leaves checkDB
	      // null, which counts as absent.
	      checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	  } catch (SQLiteException e) {
	  }
	  if (checkDB != null) {
	      checkDB.close();
	  }
	  return checkDB != null ? true : false;
	}
	
    public void openDatabase() {       
        String myPath = databasePath + assetName;
        try {
         	// Open failures are swallowed, so database keeps its previous value, which is null if
         	// it was never opened.
         	database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
         	} catch (Exception e) {
        }
    }
    
    @Override
    public synchronized void close() {
        // Releases the handle from openDatabase first, then the helper's own connection from
        // getReadableDatabase.
        if(database != null)
            database.close();
        super.close();
    }
    
    /**
     * Left empty because the contents come from the copied asset, not from schema creation.
     */
    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }
    
    /**
     * Empty, and the version is fixed at 1 in the constructor, so no upgrade step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }        

}
