/*
 * Fetches a URL with HttpURLConnection and returns the response body as one string, also logging
 * it. If any exception occurs while connecting or reading, the method returns an empty string
 * instead of throwing. Only closing the stream in the finally block can still raise IOException to
 * the caller.
 */
package com.pelnevio.bibleoffline_pt_ra.android.places;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    public HttpDownloader() {
        super();
    }

    public String downloadUrl(final String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            final StringBuffer sb = new StringBuffer();

            String line;
            // readLine strips line terminators, so a two-line body "a" then "b" comes back as
            // "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();
            Log.d("downloadUrl", data.toString());
            br.close();

        }
        catch (final Exception e) {
            Log.d("Exception", e.toString());

        }
        finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
