/*
 * Lets a signed-in user copy the app's "Options" shared preferences to Firebase Storage and bring
 * them back later. onCreate shows the account, points fileRef at a per-user file and fetches that
 * file's metadata. The metadata field, set there and again after each upload, decides whether a
 * backup asks before overwriting and whether a restore does anything at all. uploadBackup writes
 * every preference as a string into one JSON object and uploads it behind a progress dialog.
 * restoreFromCloud downloads the file and hands its text to RestoreTask, which rebuilds typed
 * preferences from key patterns, commits them and notifies the Android backup service.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for the cloud backup, restore and logout actions; its dialogs and snackbars are attached
 * to this activity's content view.
 */
public class BackupActivity extends AppCompatActivity {

    /**
     * Root of the default Firebase Storage bucket; fileRef is built under it.
     */
    private StorageReference storageRef;
    private String logTag = "Firebase";
    private Button backupButton, restoreButton;
    private TextView emailView, nameView, lastBackupView, titleView;
    /**
     * Per-user backup file at MySharedPreferences/<uid>/MySharedPreferences.txt; it is set only
     * when a user is signed in, and both upload and download go through it.
     */
    private StorageReference fileRef;
    /**
     * Metadata of the existing backup, or null when none is known; it gates the confirm dialog in
     * backupListener and the whole of restoreListener.
     */
    private StorageMetadata metadata;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private FirebaseAuth auth;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Application context, re-read in onCreate, restoreFromCloud, uploadBackup and
     * RestoreTask.onPreExecute before prefs is reopened.
     */
    private Context context;
    private ProgressDialog backupDialog;
    private ProgressDialog restoreDialog;
    /**
     * Holds the UTF-8 JSON bytes of the most recent upload.
     */
    byte[] backupBytes;
    private BackupManager backupManager;
    /**
     * Saved theme choice from the "modo" preference; 0 keeps the manifest theme.
     */
    Integer themeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getApplicationContext();
        this.backupManager = new BackupManager(context);
        this.prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        themeMode = prefs.getInt("modo", 0);
        // The theme must be set before setContentView so that the inflated layout picks it up.
        if (themeMode >= 1) {
            setTheme(ResourceHelper.getThemeId(themeMode, true));
        }
        setContentView(R.layout.activity_profile);
        // Any exception here, such as a missing action bar, is swallowed so that the rest of the
        // setup still runs.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception erro) {

        }
        titleView = (TextView) findViewById(R.id.profile_title);
        emailView = (TextView) findViewById(R.id.profile_email);
        nameView = (TextView) findViewById(R.id.profile_name);
        lastBackupView = (TextView) findViewById(R.id.profile_last_backup);
        titleView.setText(R.string.profile_title_logged_in);
        backupButton = (Button) findViewById(R.id.backup_button);
        restoreButton = (Button) findViewById(R.id.restore_button);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        contentLayout = (LinearLayout) findViewById(R.id.profile_layout);
        contentLayout.setVisibility(View.VISIBLE);

        backupButton.setOnClickListener(backupListener);
        restoreButton.setOnClickListener(restoreListener);

        auth = FirebaseAuth.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        storageRef = FirebaseStorage.getInstance().getReference();
        // With no signed-in user, fileRef and metadata stay null and the last-backup line is never
        // filled in.
        if (user != null) {
            // Name and email address
            showUserInfo(user);
            //Firebase storage保存先
            fileRef = storageRef.child("MySharedPreferences").child(user.getUid()).child("MySharedPreferences.txt");

            Log.v(logTag, "StoregeMetadata: " + fileRef.toString());
            // On success the update time of the stored file becomes the "last backup" date; a
            // failure, such as when no file exists yet, leaves metadata null, so backup will not
            // ask to overwrite and restore will do nothing.
            fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {
                    metadata = storageMetadata;
                    Log.v(logTag, "Metadata: " + metadata.toString());
                    Log.v(logTag, "Metadata: " + metadata.getUpdatedTimeMillis());
                    progressBar.setVisibility(View.GONE);
                    Date lastBackupDate = new Date(metadata.getUpdatedTimeMillis());
                    lastBackupView.setText(getString(R.string.profile_last_backup) + "\n" + lastBackupDate);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    //metadataがnullの場合にはバックアップデータが無い
                    metadata = null;
                    Log.v(logTag, "Metadata E: " + e.toString());
                    progressBar.setVisibility(View.GONE);
                    lastBackupView.setText(getString(R.string.profile_last_backup) + "\n" + getString(R.string.profile_last_backup_no));
                    contentLayout.setVisibility(View.VISIBLE);
                }
            });

        }

        // 「ログアウト」ボタン作成
        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                // Signs out first, so that LoginActivity opens with no current user.
                auth.signOut();

                // From Honeycomb on, NEW_TASK with CLEAR_TASK drops this activity and the rest of
                // its task; on older versions the activity just finishes.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    Intent nIntent = new Intent(BackupActivity.this, LoginActivity.class);
                    nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(nIntent);
                } else {
                    BackupActivity.this.finish();
                }
            }
        });
    }


    //バックアップリストナー
    private View.OnClickListener backupListener = new View.OnClickListener() {
        // With no known backup the upload starts at once; otherwise a dialog asks first, and
        // Cancel does nothing.
        @Override
        public void onClick(View v) {
            //バックアップの上書き確認
            if (metadata == null) {
                uploadBackup();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        uploadBackup();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.setMessage(R.string.profile_dialog_backup_msg).setTitle(R.string.profile_dialog_backup_title);
                builder.create().show();
            }
        }
    };

    //復元リストナー
    private View.OnClickListener restoreListener = new View.OnClickListener() {
        // Restore is offered only when metadata shows a backup exists; otherwise the click is
        // ignored with no feedback.
        @Override
        public void onClick(View v) {
            //復元の上書き確認
            if (metadata != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        restoreFromCloud();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.setMessage(R.string.profile_dialog_restore_msg).setTitle(R.string.profile_dialog_restore_title);
                builder.create().show();
            }
        }
    };


    /**
     * Reopens prefs and a fresh editor, downloads the backup into memory and passes its text to a
     * new RestoreTask; the download and the task both run asynchronously, so this method returns
     * at once.
     */
    private void restoreFromCloud() {
        //Restore


        this.context = getApplicationContext();
        this.backupManager = new BackupManager(context);
        this.prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();

        // 5 * 1024 * 1024 = 5,242,880 bytes is the largest download accepted; a larger file is
        // reported through the failure listener.
        final long FIVE_MEGABYTES = 5 * 1024 * 1024;
        fileRef.getBytes(FIVE_MEGABYTES).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    // The text is decoded as UTF-8, the same encoding uploadBackup used to write
                    // it.
                    String restoredText = new String(bytes, "UTF-8");
                    new RestoreTask().execute(restoredText);

                } catch (UnsupportedEncodingException uee) {
                    Log.v("score", "Erro the encoding");
                    // the restore dialog only exists once a restore task has started
                    if (restoreDialog != null)
                        restoreDialog.dismiss();
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.mprofile_dialog_restore_error), Snackbar.LENGTH_LONG).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            // Handle any errors
            @Override
            public void onFailure(Exception exception) {
                if (restoreDialog != null)
                    restoreDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.mprofile_dialog_restore_error), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a horizontal progress dialog, turns every non-null preference into a string entry of
     * one JSON object, and uploads the bytes to fileRef; listeners close the dialog and either
     * refresh the last-backup date or show an error.
     */
    public void uploadBackup() {

        backupDialog = new ProgressDialog(this);
        backupDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog can be cancelled, but the cancel listener is empty, so the upload itself
        // carries on.
        backupDialog.setCancelable(true);
        backupDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        backupDialog.setMessage(getString(R.string.mprofile_dialog_save_msg));
        if (backupDialog != null)
            backupDialog.show();
        backupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        this.context = getApplicationContext();
        this.backupManager = new BackupManager(context);
        this.prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);

        try {
            // Every value is stored with toString, so its original type is lost; RestoreTask
            // rebuilds types from key names, for example int 3 becomes "3" and true becomes
            // "true".
            Map<String, ?> appSettings = this.prefs.getAll();
            JSONObject prefsJson = new JSONObject();
            Iterator iterator = appSettings.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) iterator.next();
                Object value = thisEntry.getValue();
                if (value != null) {
                    Log.d("score1", (String) thisEntry.getKey() + " " + value.toString());
                    prefsJson.put((String) thisEntry.getKey(), value.toString());
                }
            }

            this.backupBytes = prefsJson.toString().getBytes("UTF-8");
            // A failure hides the dialog and shows an error; the inner catch keeps a failure that
            // arrives after the activity is gone from throwing.
            this.fileRef.putBytes(this.backupBytes).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    try {
                        BackupActivity.this.backupDialog.dismiss();
                        Snackbar.make(BackupActivity.this.findViewById(android.R.id.content), BackupActivity.this.getString(R.string.profile_last_backup_error), Snackbar.LENGTH_LONG).show();
                    } catch (Exception ignored) {
                    }

                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    BackupActivity.this.backupDialog.dismiss();
                    // Keeping the new metadata means a later backup will ask before overwriting
                    // and restore becomes available without reloading the screen.
                    metadata = taskSnapshot.getMetadata();
                    Date lastBackupDate = new Date(taskSnapshot.getMetadata().getUpdatedTimeMillis());
                    BackupActivity.this.lastBackupView.setText(BackupActivity.this.getString(R.string.profile_last_backup) + "\n" + lastBackupDate);
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes sent, multiplied before dividing to keep precision: 512
                    // of 2048 bytes gives 51200 / 2048 = 25.
                    Integer progress = (int) (taskSnapshot.getBytesTransferred() * 100L / taskSnapshot.getTotalByteCount());
                    BackupActivity.this.backupDialog.setProgress(progress);
                }
            });
        } catch (Exception e) {
            if (this.backupDialog != null) {
                this.backupDialog.dismiss();
            }
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.profile_last_backup_error), Snackbar.LENGTH_LONG).show();

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Fills in the email; the name is set only when the account has a display name, else the
     * layout's default text stays.
     */
    private void showUserInfo(FirebaseUser profile) {
        if (profile != null) {
            emailView.setText(profile.getEmail());

            String name = profile.getDisplayName();
            if (name != null) {
                nameView.setText(name);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                Intent parentActivityIntent = new Intent(this, YourAppMainActivity.class);
                parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(parentActivityIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * JSONテキストからSharedPreferencesのKeyとValueを復元するためのクラス
     */
    class RestoreTask extends AsyncTask<String, String, String> {
        private boolean cancelRequested = false;
        private int progressCount = 0;

        @Override
        protected String doInBackground(String... params) {
            // The argument is the decoded backup text passed to execute in restoreFromCloud.
            return restoreFromJson(params);

        }

        @Override
        protected void onCancelled(String result) {
            dismissDialog(result);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs after restoreFromJson returns, which already dismissed the dialog; the try
            // keeps a second dismiss from throwing.
            finishRestore(result);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            restoreDialog = new ProgressDialog(BackupActivity.this);
            restoreDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            restoreDialog.setCancelable(true);
            restoreDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            restoreDialog.setMessage(getString(R.string.mprofile_dialog_restore_msg));
            if (restoreDialog != null)
                restoreDialog.show();
            restoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });


            context = getApplicationContext();
            backupManager = new BackupManager(context);
            prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }

        /**
         * Reads keys and values in matching order, writes each key with a type chosen by its name,
         * then commits once; keys that match no pattern are skipped.
         */
        protected String restoreFromJson(String... restoredText) {
            //Restore処理
            String tempString = restoredText[0];
            try {
                JSONObject jsonRestored = new JSONObject(tempString);

                // names() is null for an empty object, so an empty backup fails with an exception
                // and takes the error path below.
                JSONArray keys = jsonRestored.names();
                JSONArray values = jsonRestored.toJSONArray(keys);
                int i = 0;
                for (i = 0; i < jsonRestored.names().length(); i++) {
                    String keyout = keys.get(i).toString();
                    String valueout = values.get(i).toString();
                    // Progress is the share of keys done before this one: with 4 keys it reports
                    // 0, 25, 50 and 75, and finishRestore sets 100.
                    publishProgress("" + ((i * 100) / jsonRestored.names().length()));

                    // These patterns keep their value as a string.
                    if (keyout.contains("cores_") || keyout.contains("anotacoes_") || keyout.contains("bookmark_") || keyout.contains("plano_livro") || keyout.contains("i_plano_r_sel") || keyout.contains("plano_duracao"))
                        prefsEditor.putString(keyout, valueout);
                    // These patterns become ints; a non-numeric value throws, skips the commit and
                    // ends the restore with the error snackbar.
                    if (keyout.contains("readtotal_") || keyout.contains("plano_inicial_dia") || keyout.contains("plano_inicial_mes") || keyout.contains("plano_inicial_ano") || keyout.contains("plano_final_dia") || keyout.contains("plano_final_mes") || keyout.contains("plano_final_ano") || keyout.contains("plano_cap") || keyout.contains("plano_month"))
                        prefsEditor.putInt(keyout, Integer.valueOf(valueout));
                    // A key containing "_date" is stored as a long and takes precedence over the
                    // boolean patterns; if a key also matched an earlier group, this later put
                    // replaces that value in the editor.
                    if (keyout.contains("_date"))
                        prefsEditor.putLong(keyout, Long.parseLong(valueout));
                    else if (keyout.contains("read_") || keyout.contains("all365day_") || keyout.contains("nt90day_") || keyout.contains("ot90day_") || keyout.contains("greatmiracles_") || keyout.contains("famouspsalms_") || keyout.contains("strongwomen_") || keyout.contains("mt28day_") || keyout.contains("thegospels_") || keyout.contains("easter7day_") || keyout.contains("easter40day_"))
                        prefsEditor.putBoolean(keyout, Boolean.valueOf(valueout));
                }

                // Nothing is written until this single commit, so an exception on any key leaves
                // the stored preferences unchanged.
                prefsEditor.commit();


                // Tells the Android backup service that the preferences changed, after the commit
                // has written them.
                backupManager.dataChanged();

                Log.d("score", jsonRestored.keys().toString());


                restoreDialog.dismiss();

                Snackbar.make(findViewById(android.R.id.content), getString(R.string.mprofile_dialog_restore_sucfull), Snackbar.LENGTH_LONG).show();
            } catch (Throwable t) {
                Log.e("score", "Could not parse malformed JSON: \"" + tempString + "\"");
                restoreDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.mprofile_dialog_restore_error), Snackbar.LENGTH_LONG).show();
            }
            return null;
        }

        /**
         * Progress arrives as text from publishProgress and is parsed back to an int; errors are
         * ignored.
         */
        protected void updateProgress(String... progress) {
            try {
                restoreDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception erro) {
            }
        }

        protected void finishRestore(String result) {
            try {
                restoreDialog.setProgress(100);
                restoreDialog.dismiss();
            } catch (Exception erro) {
            }
        }

        /**
         * Used when the task is cancelled, closing the dialog without setting it to 100.
         */
        protected void dismissDialog(String result) {
            try {
                restoreDialog.dismiss();
            } catch (Exception erro) {
            }
        }
    }

}
