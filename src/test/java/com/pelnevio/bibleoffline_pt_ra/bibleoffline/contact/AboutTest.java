/*
 * Walks through the About screen opened from the drawer and checks each control by the intent it
 * starts. The FAQ button opens the in-app web page holder with its address, title and JavaScript
 * on; privacy passes its address and title as extras; rate starts a market details link; mail
 * starts a chooser around an email intent whose body reports the app version, the Bible version
 * and the device.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class AboutTest {

    @Test
    public void aboutFromTheDrawerShowsItsPagesRatesAndWritesToSupport() throws Exception {
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(new Intent(AppHost.app(), YourAppMainActivity.class));
        AppHost.settle();
        // Choosing the about item only records the intent for the About screen, which the next
        // line starts.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.about_menu));
        Activity about = AppHost.start(shadowOf(main).getNextStartedActivity());

        about.findViewById(R.id.faq).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewHelperActivity.class.getName(), page.getComponent().getClassName());
        Activity web = AppHost.start(page);
        assertEquals("FAQ", web.getTitle().toString());
        // The shadow WebView's last loaded URL shows the page was loaded from the address the FAQ
        // button passed.
        assertEquals("http://www.app-site.example/faq-novo/", shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertTrue(((WebView) web.findViewById(R.id.webView1)).getSettings().getJavaScriptEnabled());

        about.findViewById(R.id.privacy).performClick();
        page = shadowOf(about).getNextStartedActivity();
        // The page holder gets its address as extra "url" and its screen title as extra "title";
        // privacy is checked at the intent level only.
        assertEquals("http://www.app-site.example/privacy/", page.getStringExtra("url"));
        assertEquals(about.getString(R.string.privacy_policy), page.getStringExtra("title"));

        about.findViewById(R.id.rate).performClick();
        // The store link is built from the running package name, so it follows whichever build
        // flavour runs.
        assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());

        // The stored Bible version is set before the mail button is pressed, because the body is
        // built at that moment.
        AppHost.options().edit().putString("versaob", "portuguese").commit();
        about.findViewById(R.id.mail).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent is wrapped in the chooser as EXTRA_INTENT, so its fields are read from
        // there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@app-site.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Bible version: " + about.getString(R.string.versaob)));
        assertTrue(body, body.contains("Device name: "));
        // The body has to start with the version line from the package info, ended by a newline,
        // ahead of the other lines.
        assertTrue(body, body.startsWith("App version: " + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName + "\n"));
    }
}
