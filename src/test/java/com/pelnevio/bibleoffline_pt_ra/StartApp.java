package com.pelnevio.bibleoffline_pt_ra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
        Application app = RuntimeEnvironment.getApplication();
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no activity takes " + intent);
        }
        intent.setClassName(app, found.get(0).activityInfo.name);
        bindServices(app);
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = waitForNextActivity(app, activity);
        }
        report(activity);
    }

    /** The host's part of binding: the app's bound service is created and hands its binder over. */
    static void bindServices(Application app) {
        Intent bind = new Intent(app, AudioPlaybackService.class);
        AudioPlaybackService service = Robolectric.buildService(AudioPlaybackService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlaybackService.class), service.onBind(bind));
    }

    /** Lets the main looper and the app's own threads (the splash timer, loaders) run for a while. */
    private static Intent waitForNextActivity(Application app, Activity activity) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void report(Activity activity) throws Exception {
        System.out.println("Activity: " + activity.getClass().getName());
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Toolbar title: " + title);
        View root = activity.getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof NavigationView) {
                StringBuilder items = new StringBuilder();
                for (int i = 0; i < ((NavigationView) view).getMenu().size(); i++) {
                    MenuItem item = ((NavigationView) view).getMenu().getItem(i);
                    addVisible(item, items);
                }
                System.out.println("Drawer items:" + items);
            }
        }
        int shown = 0;
        for (View view : views) {
            if (view instanceof TextView && view.isShown() && shown < 5) {
                String text = ((TextView) view).getText().toString().trim();
                if (text.matches("(?s)\\d+\\..*")) {
                    System.out.println("Verse: " + text);
                    shown++;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void addVisible(MenuItem item, StringBuilder items) {
        if (!item.isVisible()) {
            return;
        }
        if (item.hasSubMenu()) {
            for (int i = 0; i < item.getSubMenu().size(); i++) {
                addVisible(item.getSubMenu().getItem(i), items);
            }
        } else {
            items.append("\n  ").append(item.getTitle());
        }
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
