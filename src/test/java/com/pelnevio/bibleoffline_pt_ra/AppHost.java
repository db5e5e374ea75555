package com.pelnevio.bibleoffline_pt_ra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Android host's part for the tests and the start runner: resolving, launching, binding, waiting. */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences options() {
        return app().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    /** The activity the manifest's filters give the intent, as the package manager resolves it. */
    public static Intent resolve(Intent intent) {
        intent.setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no activity takes " + intent);
        }
        return intent.setClassName(app(), found.get(0).activityInfo.name);
    }

    public static Intent launcherIntent() {
        return resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The app's bound service is created and hands its binder to whoever binds it. */
    public static void bindServices() {
        Intent bind = new Intent(app(), AudioPlaybackService.class);
        AudioPlaybackService service = Robolectric.buildService(AudioPlaybackService.class, bind).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AudioPlaybackService.class), service.onBind(bind));
    }

    /** Launches the intent's activity and follows the activities each one starts, returning the last. */
    public static Activity launch(Intent intent) throws Exception {
        bindServices();
        Activity activity = null;
        while (intent != null) {
            activity = start(intent);
            intent = nextStarted(activity);
        }
        return activity;
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper while the app's own threads work (up to 4 s); the next activity started, if any. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (loaders, AsyncTasks) finish and its results reach the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (View each : all(view)) {
            if (each instanceof TextView && each.isShown()) {
                texts.add(((TextView) each).getText().toString());
            }
        }
        return texts;
    }

    /** The view and every view under it, in layout order. */
    public static List<View> all(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /** The first shown text view under the view whose text is the text, or null. */
    public static View shownText(View view, String text) {
        for (View each : all(view)) {
            if (each instanceof TextView && each.isShown() && ((TextView) each).getText().toString().equals(text)) {
                return each;
            }
        }
        return null;
    }

    /** The reader's verse lines ("n. text") shown in the activity. */
    public static List<String> verses(Activity activity) {
        List<String> verses = new ArrayList<>();
        for (String text : texts(activity.getWindow().getDecorView())) {
            if (text.trim().matches("(?s)\\d+\\..*")) {
                verses.add(text.trim());
            }
        }
        return verses;
    }
}
