/*
 * Shows a full-screen, swipeable series of news pages. Each page is a fragment whose title,
 * subtitle, background and remote image come from resource arrays, picked by its one-based section
 * number. onCreate builds a NewsPagerAdapter, hands it to the ViewPager and links the dot
 * TabLayout to that pager. The adapter creates one NewsFragment per position and sets the page
 * count from the default locale. Each fragment repeats the same locale rule to find the last page,
 * and its arrow buttons move the shared static pager, so onCreate must have set that field before
 * any arrow is tapped. Starting the activity also sends a screen-view hit to the app's analytics
 * tracker.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.news;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

public class NewsActivity extends AppCompatActivity {
    Integer mode;
    private NewsActivity.NewsPagerAdapter pagerAdapter;
    /**
     * Static so that the static NewsFragment class can reach it from its arrow buttons. It holds
     * whichever pager the latest onCreate assigned.
     */
    private static ViewPager pager;
    /**
     * Page counts for the three cases: the longer page set, the Portuguese set and the
     * non-Portuguese set. The same numbers bound the adapter's getCount and the fragment's
     * last-page test, so both must stay in step.
     */
    private static int pagesAlt = 6;
    private static int pagesPt = 4;
    private static int pagesEn = 2;

    /**
     * Base of every news image URL; each fragment appends "/650/" and its file name from
     * R.array.news_image.
     */
    private static String newsBaseUrl = "http://static.media-host.example/res/drawable/news";
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        mode = preferences.getInt("modo", 0);
        setContentView(R.layout.activity_news);

        // The fullscreen flag is set after setContentView and applies to the whole window while
        // the news pages are shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Create the adapter that will return a fragment for each section
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        // The second argument makes the tab dots follow adapter changes. The tabs are created from
        // the adapter's getCount, so one dot appears per page.
        tabLayout.setupWithViewPager(pager, true);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((YourApplication) this.getApplication()).getTracker(
                YourApplication.TrackerName.APP_TRACKER);
        // Every start of this screen, including a return from the background, records one screen
        // view under "/News/".
        t.setScreenName("/News/");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Fragment showing a single news page.
     */
    public static class NewsFragment extends Fragment {

        /**
         * The only way the section number gets into a fragment. The framework re-creates fragments
         * with the empty constructor, and the arguments Bundle survives that, while constructor
         * fields would not.
         */
        public static NewsFragment newInstance(int sectionNumber) {
            NewsFragment fragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public NewsFragment() {
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The spinner shows until Picasso reports success or failure. Both callbacks hide it,
            // so a failed load leaves the ImageView empty with no spinner.
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoad);
            progressBar.setVisibility(View.VISIBLE);
            ImageView image = (ImageView) view.findViewById(R.id.imagemnovidade);
            TypedArray newsImage = getResources().obtainTypedArray(R.array.news_image);
            Picasso pic = Picasso.with(getContext());
            // Section numbers start at 1 and the array index at 0. For example, section 3 loads
            // newsBaseUrl + "/650/" + the third entry of news_image.
            String imageUrl = newsBaseUrl + "/650/" + newsImage.getString(getArguments().getInt("section_number") - 1);
            RequestCreator requestCreator = pic.load(imageUrl);
            // fit() makes Picasso wait for the ImageView's measured size and scale the image to
            // it. This is why the load is started in onViewCreated, once the view exists.
            requestCreator.fit();
            requestCreator.into(image, new Callback() {

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);

                }
            });
            // The TypedArray has already given up its string, so it can be recycled before the
            // asynchronous load finishes.
            newsImage.recycle();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_news, container, false);
            Resources res = getResources(); //resource handle
            // All three arrays are indexed by section number minus one, so each must have at least
            // as many entries as the page count. Each is recycled right after its single read.
            TypedArray newsTitle = res.obtainTypedArray(R.array.news_title);
            TypedArray newsSubtitle = res.obtainTypedArray(R.array.news_subtitle);
            TypedArray newsBackground = res.obtainTypedArray(R.array.news_background);


            TextView textView = (TextView) rootView.findViewById(R.id.newsTitulo);
            textView.setText(newsTitle.getString(getArguments().getInt("section_number") - 1));
            newsTitle.recycle();
            TextView subTitleTextView = (TextView) rootView.findViewById(R.id.subnewsTitulo);
            subTitleTextView.setText(newsSubtitle.getString(getArguments().getInt("section_number") - 1));
            newsSubtitle.recycle();
            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.newsbackground);
            // setBackground exists only from API 16. Older devices use the older
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= 16) {
                layout.setBackground(newsBackground.getDrawable(getArguments().getInt("section_number") - 1));
            }
            else {
                layout.setBackgroundDrawable(newsBackground.getDrawable(getArguments().getInt("section_number") - 1));
            }
            newsBackground.recycle();
            // Closing finishes the whole activity, not just this page.
            ImageButton closebutton = (ImageButton) rootView.findViewById(R.id.closeButton);
            closebutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Do something in response to button click
                    getActivity().finish();
                }
            });
            ImageButton goNext = (ImageButton) rootView.findViewById(R.id.rightGo);
            ImageButton goBack = (ImageButton) rootView.findViewById(R.id.leftGo);


            // The flavor test compares two fixed strings, so it gives the same result on every
            // run. As written, the branch always sets maxPager to pagesPt (4).
            Integer maxPager = pagesAlt;
            // Only the pt_ra and apostolica flavors show the extra pages
            if (!"pt_ra_paid".equals("pt_ra") && !"pt_ra_paid".equals("apostolica")) {
                maxPager = pagesPt;
            }
            // Any default language whose code contains "pt" counts as Portuguese, and every other
            // language as English. An exception keeps the initial "pt".
            String currentLanguage = "pt";
            try {
                if (Locale.getDefault().getLanguage() != null) {
                    if (Locale.getDefault().getLanguage().contains("pt"))
                        currentLanguage = "pt";
                    else
                        currentLanguage = "en";
                }
            }
            catch (Exception ex) {
            }

            // For English the last page is pagesEn (2), matching what getCount returns for a
            // non-Portuguese locale.
            if (currentLanguage.contentEquals("en")) {
                maxPager = pagesEn;
            }

            // setCurrentItem takes a zero-based position, so passing the one-based section number
            // moves one page forward. From section 1 (position 0) it goes to position 1, which is
            // section 2.
            if (getArguments().getInt("section_number") == 1) {
                goNext.setVisibility(View.VISIBLE);
                goBack.setVisibility(View.INVISIBLE);
                goNext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Do something in response to button click
                        pager.setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });

            }
            else if (getArguments().getInt("section_number") == maxPager) {
                // The last page hides the forward arrow. Section number minus 2 is the previous
                // position: from section 4 (position 3) it goes back to position 2.
                goNext.setVisibility(View.INVISIBLE);
                goBack.setVisibility(View.VISIBLE);
                goBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Do something in response to button click
                        pager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
                    }
                });
            }
            else {
                // Middle pages get both arrows. For example, section 2 moves forward to position 2
                // (section 3) and back to position 0 (section 1).
                goNext.setVisibility(View.VISIBLE);
                goNext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Do something in response to button click
                        pager.setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });
                goBack.setVisibility(View.VISIBLE);
                goBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Do something in response to button click
                        pager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
                    }
                });
            }

            return rootView;
        }
    }

    /**
     * Adapter that returns a fragment corresponding to
     * one of the news pages.
     */
    public class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page numbers start at 1.
            return NewsFragment.newInstance(position + 1);
        }


        @Override
        public int getCount() {
            // Same rule as in NewsFragment.onCreateView: the flavor test always picks pagesPt, and
            // the locale then decides between it and pagesEn.
            Integer maxPager = pagesAlt;
            if (!"pt_ra_paid".equals("pt_ra") && !"pt_ra_paid".equals("apostolica")) {
                maxPager = pagesPt;
            }
            String currentLanguage = "pt";

            try {
                if (Locale.getDefault().getLanguage() != null) {
                    if (Locale.getDefault().getLanguage().contains("pt"))
                        currentLanguage = "pt";
                    else
                        currentLanguage = "en";
                }
            }
            catch (Exception ex) {
            }

            // For a Portuguese default language the pager has 4 pages. For any other language it
            // has 2.
            if (currentLanguage.contentEquals("pt"))
                return maxPager;
            else
                return pagesEn;

        }


    }
}
