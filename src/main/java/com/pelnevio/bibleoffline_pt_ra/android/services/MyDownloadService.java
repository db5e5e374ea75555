package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.content.IntentFilter;

/**
 * Names the broadcasts of a download from Storage, which AddEventActivity listens for: the
 * actions "download_completed" and "download_error", with the extras "extra_download_path" and
 * "extra_bytes_downloaded".
 */
public class MyDownloadService {

    public static final String DOWNLOAD_COMPLETED = "download_completed";
    public static final String DOWNLOAD_ERROR = "download_error";

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_COMPLETED);
        filter.addAction(DOWNLOAD_ERROR);
        return filter;
    }
}
