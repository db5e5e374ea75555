/*
 * Runs Storage uploads as a started service. onStartCommand passes each upload request to
 * uploadFromUri, which raises runningUploads and attaches success and failure listeners to
 * putFile. Each listener reports through broadcastUploadFinished and then calls uploadDone, which
 * lowers the count and stops the service at zero. A start that is not an upload request only stops
 * that start while nothing is pending.
 */
package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Uploads an event image to Storage at eventos/<key> (the path ShowEventActivity deletes). Started
 * with the action "action_upload" and the extras "extra_file_uri" (Uri) and "extra_file_key". When
 * an upload ends it sends the local broadcast "upload_completed" with "extra_download_url" (Uri)
 * and "extra_file_uri", or "upload_error" with "extra_file_uri" and no download URL. The service
 * stops itself once no upload is running.
 */
public class MyUploadService extends Service {
    private static final String TAG = "MyUploadService";

    public static final String ACTION_UPLOAD = "action_upload";
    public static final String UPLOAD_COMPLETED = "upload_completed";
    public static final String UPLOAD_ERROR = "upload_error";
    public static final String EXTRA_FILE_URI = "extra_file_uri";
    public static final String EXTRA_FILE_KEY = "extra_file_key";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";

    /**
     * Uploads started but not finished. Task listeners added without an executor run on the main
     * thread, as onStartCommand does, so the count is never changed from two threads.
     */
    private int runningUploads = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only used through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_UPLOAD.equals(intent.getAction())) {
            Uri fileUri = intent.getParcelableExtra(EXTRA_FILE_URI);
            String key = intent.getStringExtra(EXTRA_FILE_KEY);
            uploadFromUri(fileUri, key);
        } else if (runningUploads == 0) {
            // stopSelf(startId) stops only if startId is the latest start, so an upload request
            // that arrived meanwhile keeps the service alive.
            stopSelf(startId);
        }
        // If the process dies before the service stops, the system restarts it and redelivers the
        // last intent, so that upload starts again.
        return START_REDELIVER_INTENT;
    }

    private void uploadFromUri(final Uri fileUri, String key) {
        Log.d(TAG, "uploadFromUri:src:" + fileUri);
        runningUploads++;
        StorageReference ref = FirebaseStorage.getInstance().getReference().child("eventos").child(key);
        ref.putFile(fileUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // A snapshot without a download URL goes out as upload_error even here,
                        // because the action is chosen from the URL alone.
                        broadcastUploadFinished(taskSnapshot.getDownloadUrl(), fileUri);
                        uploadDone();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.w(TAG, "uploadFromUri:onFailure", exception);
                        broadcastUploadFinished(null, fileUri);
                        uploadDone();
                    }
                });
    }

    private void broadcastUploadFinished(Uri downloadUrl, Uri fileUri) {
        String action = downloadUrl != null ? UPLOAD_COMPLETED : UPLOAD_ERROR;
        // Both extras are always put; on failure the download URL extra is null.
        Intent broadcast = new Intent(action)
                .putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
                .putExtra(EXTRA_FILE_URI, fileUri);
        // Local broadcasts reach only receivers in this process that registered with
        // getIntentFilter.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void uploadDone() {
        runningUploads--;
        if (runningUploads == 0) {
            // Unlike the start-id form, this stops the service no matter which starts are
            // outstanding.
            stopSelf();
        }
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPLOAD_COMPLETED);
        filter.addAction(UPLOAD_ERROR);
        return filter;
    }
}
