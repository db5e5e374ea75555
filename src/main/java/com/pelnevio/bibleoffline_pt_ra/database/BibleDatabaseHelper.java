package com.pelnevio.bibleoffline_pt_ra.database;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Copies a gzip-compressed database from assets into the app's databases directory and opens it
 * read-only. onCreate and onUpgrade are empty, so the schema comes entirely from the copied file.
 */
public class BibleDatabaseHelper extends SQLiteOpenHelper {
    //The Android's default system path of your application database.
    private String databaseDir;
    private static String databaseFileName = "bible_pt_ra.jpg";

    private static String fallbackAssetFileName = "kjv_apocrypha.jpg";
    private SQLiteDatabase database;
    private final Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;


    public BibleDatabaseHelper(Context context) {
        super(context, databaseFileName, null, 1);
        this.context = context;
        String helper = this.context.getFilesDir().getPath();
        // The databases directory is the sibling of the files directory: "/data/data/pkg/files"
        // becomes "/data/data/pkg/databases/". The trailing slash is needed because the file name
        // is appended directly.
        this.databaseDir =helper.substring(0, helper.lastIndexOf("/")) + "/databases/";

        Log.v("BD: context() MAIN", databaseDir+ databaseFileName);

        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void prepareDatabase(){
        // Existence is tested by opening the file, so a file that fails to open counts as missing
        // and is overwritten.
        if(databaseExists()){
                Log.v("Banco de Dados: Ja tem", databaseDir+ databaseFileName);
        } else {
            //By calling this method an empty database will be created
            //into the default system path
            this.getReadableDatabase().close();
            try {
                Log.v("Banco de Dados: teste()", databaseDir+ databaseFileName);
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // The IOException becomes an unchecked Error, which ends the calling thread unless
                // something catches Error.
                throw new Error("Error copying database");

            }
        }

    }

    /**
     * Overwrites the file regardless of whether it exists, and resets "versaob" the same way a
     * first copy does.
     */
    public void forceCopy() {
        this.getReadableDatabase().close();
        try {
            copyDatabaseFromAssets();
        } catch (IOException e) {
            throw new Error("Error copying database");
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists(){
        SQLiteDatabase clusterDB = null;
        try{
            String myPath = databaseDir + databaseFileName;
            clusterDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
            //database does't exist yet.
        }

        if(clusterDB != null){
            clusterDB.close();
        }
        return clusterDB != null;

    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * The assets are gzip-compressed databases despite their .jpg extension.
     * */
    private void copyDatabaseFromAssets() throws IOException {
        InputStream myInput;
        String lang = Locale.getDefault().getLanguage().toString();
        String helper = databaseFileName;

        // Any non-Portuguese locale gets the fallback asset, written under the same file name.
        // "versaob" records which content the file holds and is committed before the copy starts.
        if (!lang.contentEquals("pt")){
            prefsEditor.putString("versaob", "kjv_apocrypha");
            prefsEditor.commit();
            myInput  = context.getAssets().open(fallbackAssetFileName);
            helper = databaseFileName;
        } else {
            helper = databaseFileName;
            prefsEditor.putString("versaob", "portuguese");
            prefsEditor.commit();
            myInput  = context.getAssets().open(databaseFileName);
        }

        GZIPInputStream zipstream = null;
        OutputStream myOutput = null;
        try {
            zipstream = new GZIPInputStream(myInput);

            Log.v("Banco de Dados: copy", databaseDir+ databaseFileName);
            String outFileName = databaseDir + helper;

            //Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = zipstream.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        } finally {
            //Close the streams
            try {
                if (myOutput != null) myOutput.close();
            } finally {
                if (zipstream != null) zipstream.close(); else myInput.close();
            }
        }

    }

    public void openDatabase() {
        String dbPath = databaseDir + databaseFileName;
        try {
            // A failure to open is ignored and the field keeps its previous value. close()
            // tolerates null.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch ( Exception e ) {}
    }

    @Override
    public synchronized void close() {
        // Our own handle is closed before the helper's.
        if (database != null) database.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
