package com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * The campaign pop-up the reader opens when Remote Config "campanhacrowd" is on (or for a push with
 * classw "crowdpop"): a short text and a button that opens the campaign video. No extras.
 */
public class PopUPYoutubeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0);
        if (mode >= 1) {
            setTheme(ResourceHelper.getDialogTheme(mode, true));
        }
        setContentView(R.layout.activity_pop_up_youtube);
        setTitle(getString(R.string.crowd_title));

        findViewById(R.id.crowd_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.crowd_video_url))));
                    finish();
                } catch (ActivityNotFoundException e) {
                    // no app can show the link: the pop-up stays open
                }
            }
        });
        findViewById(R.id.crowd_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
