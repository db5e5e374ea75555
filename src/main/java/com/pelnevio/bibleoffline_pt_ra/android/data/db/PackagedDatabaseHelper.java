package com.pelnevio.bibleoffline_pt_ra.android.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Copies a gzipped SQLite file from assets, unpacked, into the app's databases directory on first
 * use.
 */
public class PackagedDatabaseHelper extends SQLiteOpenHelper {   

    private static String databaseName = "libplayservices.jpg";
    private SQLiteDatabase database;
    private final Context context;
    private String databasePath;

    public PackagedDatabaseHelper(Context c) {
    	
        super(c, databaseName, null, 1);

        String path = null;
		
        this.context = c;
        path = context.getFilesDir().getPath();
        // Takes the parent of the files directory and appends databases/, so <app>/files becomes
        // <app>/databases/.
        path = path.substring(0, path.lastIndexOf("/")) + "/databases/";
        databasePath = path;  	
        Log.v("BD: context() MAIN", databasePath + databaseName);
                 
    }
    
// Make sure the database exists and create it if it doesn't

	public void ensureDatabase() throws IOException {
	    if (!databaseExists()) {
	        // Opening through the helper first makes SQLiteOpenHelper create the databases
	        // directory and an empty file under the same name, which the copy then overwrites. That
	        // empty handle is closed first, or the helper keeps handing it out after the copy.
	        getReadableDatabase();
	        close();
	        try{
	            Log.v("Banco de Dados: teste()", databasePath + databaseName);
	            copyDatabase();
	        } catch (IOException e) {
	            throw new Error("Error copying database");
	        }
	    }
    }

//  Returns true if the database exists, otherwise returns false   
	private boolean databaseExists() {
	  SQLiteDatabase checkDB = null;
	  try {
	      String myPath = databasePath + databaseName;
	      // A missing file or one that is not a valid database throws here and counts as absent.
	      checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	  } catch (SQLiteException e) {
	  }
	  if (checkDB != null) {
	      checkDB.close();
	  }
	  return checkDB != null ? true : false;
	}
	

	private void copyDatabase() throws IOException{
    //Open our local gzipped file as the input stream
    GZIPInputStream gzis = new GZIPInputStream(context.getAssets().open(databaseName));
    try {
	
    Log.v("Banco de Dados: copy", databasePath + databaseName);
        
    String outputFileName = databasePath + databaseName;
        
    //Create the empty database
    OutputStream myOutput = new FileOutputStream(outputFileName);
    try {
    
    //Transfer bytes from the inputfile to the outputfile
    byte[] buffer = new byte[1024];
    int length;
    // Loops until read reports end of data. The asset is decompressed as it is copied, so the
    // written file is plain SQLite.
    while ((length = gzis.read(buffer))>0){
        myOutput.write(buffer, 0, length);
    }
    
    //Close and clear the streams
    myOutput.flush();
    } finally {
    myOutput.close();
    }
    } finally {
    gzis.close();
    }

	}

    public void openDatabase() {
        String myPath = databasePath + databaseName;
        try {
         	database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
         	} catch (Exception e) {
        }
    }
    
    @Override
    public synchronized void close() {
        // Set only after openDatabase succeeded, so it may still be null here.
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
