/*
 * Lists Bible versions and installs the one tapped. onBindViewHolder fills a VersionViewHolder row
 * and sets a click listener that reports the position, then starts a ChooseVersionTask when the
 * storage permission is held. The task gets a gzip stream from the bundled asset or from a cached
 * download, inflates it into a .tmp file beside the reader's database and renames that over the
 * database. On success, onPostExecute commits the version code, tells BackupManager and reopens
 * YourAppMainActivity; on failure it shows the errodown snackbar on the tapped row.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Bible versions: name, abbreviation and category, with the state icon (download or saved) and
 * the account icon. A tap reports the row position to the listener, which asks for the storage
 * permission and replays the tap once it is granted; a tap with the permission held chooses the
 * version: fetched from baseUrl into versions/<code>.jpg if it is not there (the entry at index 1
 * is the bundled asset), unpacked into the reader's database, saved as "versaob", and the reader
 * opened.
 */
public class VersionAdapter extends RecyclerView.Adapter {

    /**
     * The constructor's list is used as given; updateList replaces it with a copy.
     */
    private List<ListItem> items;
    public Context context;
    /**
     * Must be non-null, because every tap calls it without a check.
     */
    private OnItemClickListener listener;
    // The version host of the screen, e.g. "http://static.versions.example/versions/"
    public String baseUrl;

    /**
     * baseUrl is not set here, so it must be assigned before a tap on a version that is not cached
     * yet. Otherwise the URL becomes "null" + code + ".jpg", which has no protocol, and the task
     * ends with the error snackbar.
     */
    public VersionAdapter(List<ListItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows a new list, such as a search result. The caller's list is copied, so later changes to
     * it are not shown until the next call.
     */
    public void updateList(List<ListItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_version, parent, false);
        return new VersionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VersionViewHolder row = (VersionViewHolder) holder;
        ListItem item = items.get(position);

        row.nameView.setText(item.name);
        row.abbreviationView.setText(item.abbreviation);
        row.categoryView.setText(item.category);
        row.iconView.setImageDrawable(item.icon);
        row.userIconView.setImageDrawable(item.userIcon);

        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the check so that, without the permission, it can
                // request it, and the replayed tap then passes the check below.
                listener.onItemClick(v, position);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < 23) {
                    new ChooseVersionTask(items.get(position), v).execute();
                }
            }
        });
    }

    /** Fetches the version if needed, unpacks it into the reader's database and makes it current. */
    private class ChooseVersionTask extends AsyncTask<Void, Void, Boolean> {

        private final ListItem item;
        /**
         * Only used to anchor the failure snackbar.
         */
        private final View view;

        ChooseVersionTask(ListItem item, View view) {
            this.item = item;
            this.view = view;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                InputStream is;
                File file = null;
                // The bundled version is read straight from assets; file stays null, so the
                // cleanup after a bad inflate never deletes a cache entry for it.
                if ("1".equals(item.index)) {
                    is = context.getAssets().open(context.getString(R.string.db_name));
                } else {
                    File directory = new File(context.getExternalFilesDir(null), "/" + context.getPackageName() + "/versions/");
                    file = new File(directory, item.code + ".jpg");
                    // A file already cached is reused, so only the first choice of a version
                    // touches the network.
                    if (!file.exists()) {
                        directory.mkdirs();
                        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + item.code + ".jpg").openConnection();
                        // Any status but 200, such as 404, ends the task before anything is
                        // written to the cache.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            connection.disconnect();
                            return false;
                        }
                        // Writing to .part and renaming only after the copy completes means an
                        // interrupted download never leaves a .jpg that the exists() check would
                        // treat as cached.
                        File part = new File(directory, item.code + ".part");
                        copy(connection.getInputStream(), new FileOutputStream(part));
                        connection.disconnect();
                        part.renameTo(file);
                    }
                    is = new FileInputStream(file);
                }
                String files = context.getFilesDir().getPath();
                // Takes the parent of the files dir, e.g. "/data/data/pkg/files" gives
                // "/data/data/pkg/databases/".
                String databases = files.substring(0, files.lastIndexOf("/")) + "/databases/";
                File database = new File(databases + context.getString(R.string.db_name));
                // Inflating into .tmp first leaves the current database untouched if the data
                // turns out to be bad.
                File temp = new File(databases + context.getString(R.string.db_name) + ".tmp");
                try {
                    // GZIPInputStream reads the header in its constructor, so a file that is not
                    // gzip fails here as well. The catch then deletes the temp file and the cached
                    // download, so the next tap fetches it again.
                    copy(new GZIPInputStream(is), new FileOutputStream(temp));
                } catch (java.io.IOException e) {
                    temp.delete();
                    if (file != null) {
                        file.delete();
                    }
                    is.close();
                    return false;
                }
                // Success depends on the rename; if it fails, the old database stays and the error
                // snackbar shows.
                return temp.renameTo(database);
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Copies until read returns 0 or less, then closes out and then in, even after an error;
         * the nested finally closes in even when out.close throws.
         */
        private void copy(InputStream in, OutputStream out) throws java.io.IOException {
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.flush();
            } finally {
                try {
                    out.close();
                } finally {
                    in.close();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // On failure the saved version is left as it was.
            if (!done) {
                Snackbar.make(view, context.getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
                return;
            }
            // commit() writes synchronously, so the new code is stored before the reader starts.
            context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putString("versaob", item.code).commit();
            new BackupManager(context).dataChanged();
            Intent intent = new Intent(context, YourAppMainActivity.class);
            // If the reader is already in the task, CLEAR_TOP closes the activities above it and
            // brings it forward instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class VersionViewHolder extends RecyclerView.ViewHolder {

        protected TextView nameView;
        protected TextView abbreviationView;
        protected TextView categoryView;
        protected ImageView iconView;
        protected ImageView userIconView;

        public VersionViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.version_name);
            abbreviationView = (TextView) view.findViewById(R.id.version_abbreviation);
            categoryView = (TextView) view.findViewById(R.id.version_category);
            iconView = (ImageView) view.findViewById(R.id.version_icon);
            userIconView = (ImageView) view.findViewById(R.id.version_user_icon);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }
}
