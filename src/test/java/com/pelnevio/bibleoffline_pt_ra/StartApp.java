/*
 * A Robolectric test that serves as a command-line entry point rather than as an assertion. start
 * picks an intent from the start.uri system property, hands it to AppHost.launch and passes the
 * activity that comes back to report. report prints the activity class, the title, the visible
 * drawer entries and up to five verses, then draws the decor view into a bitmap and writes it as a
 * PNG. The config qualifiers fix the device to a Brazilian Portuguese 360×640 dp screen. Native
 * graphics mode lets root.draw render real pixels.
 */
package com.pelnevio.bibleoffline_pt_ra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app (scripts/start.sh runs it): resolves the launcher activity from
 * the manifest's MAIN/LAUNCHER filter, or the activity that takes a link when -Dstart.uri is given,
 * launches it with that intent, follows the activities it starts while the splash runs its course, then
 * prints the screen it ends on and saves a screenshot (-Dstart.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "pt-rBR-w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty property, which is the default, means a plain app start; any other value is
        // parsed as a link.
        String uri = System.getProperty("start.uri", "");
        // For a link, the VIEW intent carries the BROWSABLE category, as a browser would send it,
        // and AppHost.resolve picks the activity that takes it.
        Intent intent = uri.isEmpty()
                ? AppHost.launcherIntent()
                : AppHost.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
        report(AppHost.launch(intent));
    }

    private static void report(Activity activity) throws Exception {
        System.out.println("Activity: " + activity.getClass().getName());
        // AppCompat screens keep their title on the support action bar; any other activity, or one
        // with no support bar, falls back to the window title.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Toolbar title: " + title);
        View root = activity.getWindow().getDecorView();
        // Every view under the decor is scanned, so each NavigationView found prints its own block
        // of drawer items.
        for (View view : AppHost.all(root)) {
            if (view instanceof NavigationView) {
                StringBuilder items = new StringBuilder();
                for (int i = 0; i < ((NavigationView) view).getMenu().size(); i++) {
                    MenuItem item = ((NavigationView) view).getMenu().getItem(i);
                    addVisible(item, items);
                }
                System.out.println("Drawer items:" + items);
            }
        }
        // At most five verses are printed. For a chapter of three, min(5, 3) keeps the sublist at
        // three, and an empty list prints nothing.
        for (String verse : AppHost.verses(activity).subList(0, Math.min(5, AppHost.verses(activity).size()))) {
            System.out.println("Verse: " + verse);
        }
        // The bitmap takes the decor view's laid-out size, so drawing into it captures what the
        // screen shows.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory. The file is overwritten, and the
        // try block closes it even if compression throws.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Appends one indented line for each visible leaf item and recurses into submenus. The
     * visibility check comes first, so a hidden item hides its whole submenu.
     */
    private static void addVisible(MenuItem item, StringBuilder items) {
        if (!item.isVisible()) {
            return;
        }
        // An item with a submenu prints no line of its own, only its visible children.
        if (item.hasSubMenu()) {
            for (int i = 0; i < item.getSubMenu().size(); i++) {
                addVisible(item.getSubMenu().getItem(i), items);
            }
        } else {
            items.append("\n  ").append(item.getTitle());
        }
    }
}
