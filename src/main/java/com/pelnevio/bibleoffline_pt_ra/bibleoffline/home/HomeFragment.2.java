package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomeFragment extends Fragment {
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

    FloatingActionButton fabPrimary;
    FloatingActionButton fabSecondary;
    BibleDatabaseHelper adapter;
    ApostolicaDatabaseHelper bibleIndex;
    ScrollView scrollView;
    RelativeLayout audioPlayer;
    HorizontalScrollView horizontalScroll;


    private AdView adView;

    /**
     * Builds a new fragment with text stored under TEXT_FRAGMENT in its arguments, which the
     * system keeps when it re-creates the fragment.
     */
    public HomeFragment newInstance(String text) {

        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putString(TEXT_FRAGMENT, text);

        f.setArguments(b);

        return f;
    }

    /**
     * GONE drops the banner from layout, so it takes no space.
     */
    private void hideAd() {
        adView.setVisibility(View.GONE);
    }

    /**
     * Needs adView and all five laid-out views to be set; each call builds and loads a new ad
     * request.
     */
    private void showAd() {
        adView.setVisibility(View.VISIBLE);
// Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
// Load ads into Banner Ads
        adView.loadAd(adRequest);
// Place the views above the banner
        RelativeLayout.LayoutParams fabLeftLayoutParams = (RelativeLayout.LayoutParams) fabSecondary.getLayoutParams();
        // These casts hold only while the views' parent is a RelativeLayout; otherwise they throw
        // ClassCastException.
        RelativeLayout.LayoutParams fabRightLayoutParams = (RelativeLayout.LayoutParams) fabPrimary.getLayoutParams();
        RelativeLayout.LayoutParams horizontalScrollLayoutParams = (RelativeLayout.LayoutParams) horizontalScroll.getLayoutParams();
        RelativeLayout.LayoutParams audioPlayerLayoutParams = (RelativeLayout.LayoutParams) audioPlayer.getLayoutParams();
        RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
// Assign attribute values
        fabLeftLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        fabRightLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        horizontalScrollLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        audioPlayerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        scrollViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
// Add changes to the Layout
        fabSecondary.setLayoutParams(fabLeftLayoutParams);
        fabPrimary.setLayoutParams(fabRightLayoutParams);
    }

    /**
     * Raw AsyncTask, so params and result are Object and need casts.
     */
    class DownloadTask extends AsyncTask {

        @Override
        protected String doInBackground(Object[] params) {
// Will execute fetchUrl(String...) in background
// using the parameters @params
            return fetchUrl((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
// Will be called on UI thread after background
// process completed
            showResult((String) result);

        }

        /**
         * Only urls[0] is fetched; an empty array throws ArrayIndexOutOfBoundsException.
         */
        protected String fetchUrl(String... urls) {
// Initialize an HTTP client and execute a GET
            HttpClient httpclient = new DefaultHttpClient();
            // Stays null unless the status is 200, so callers get null on any failure.
            String result = null;
            try {
                HttpResponse response = httpclient.execute(new HttpGet(urls[0]));
                StatusLine statusLine = response.getStatusLine();
// If the response was successful, get the string
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
// get the string from the ByteArrayOutputStream
                    result = out.toString();
                } else {
// response failure
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return result;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);

        }
    }

}
