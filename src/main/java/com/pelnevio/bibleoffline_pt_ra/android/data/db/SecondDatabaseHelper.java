/*
 * Opens a database file named second.split in the app's databases directory, the same directory
 * the other helpers derive. It copies no asset. ensureDatabase has SQLiteOpenHelper open, and so
 * create, the file only when a direct read-only open fails, and the helper keeps that handle until
 * close. openDatabase keeps a separate read-only handle in a field and swallows open errors, and
 * close releases that handle before the helper's own.
 */
package com.pelnevio.bibleoffline_pt_ra.android.data.db;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class SecondDatabaseHelper extends SQLiteOpenHelper {   

    private static String assetName = "second.split";
    private static String fileName = "second.split";
    private SQLiteDatabase database;
    private final Context context;
    private String databasePath;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;

    public SecondDatabaseHelper(Context c) {
        super(c, assetName, null, 1);

        String path = null;
		
        this.context = c;
        path = context.getFilesDir().getPath();
        // Takes the parent of the files directory and appends /databases/, keeping the trailing
        // slash because the file name is appended directly.
        path = path.substring(0, path.lastIndexOf("/")) + "/databases/";
        databasePath = path;  	
        Log.v("BD: context() MAIN", databasePath + assetName);
        
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", this.context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }
    
	public void ensureDatabase() throws IOException {
	    if (!databaseExists()) {
	        // The helper's connection stays open. Because onCreate is empty, a newly created file
	        // has no tables.
	        getReadableDatabase();
	    }
    }
	
	private boolean databaseExists() {
	  SQLiteDatabase checkDB = null;
	  try {
	      String myPath = databasePath + assetName;
	      // A missing or unreadable file throws SQLiteException, which leaves checkDB null and
	      // counts as absent.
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
         	// Open errors are swallowed, leaving database null if it was never opened.
         	database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
         	} catch (Exception e) {
        }
    }
    
    @Override
    public synchronized void close() {
        if(database != null)
            database.close();
        super.close();
    }
    
    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }        

}
