/*
 * Robolectric tests for screens outside the main reading path: the media browser tree and
 * playback, the devotionals list, the what's-new pager, the campaign pop-up, the watch colour
 * picker and the quit dialog. Helper methods act for the parts Android would supply.
 * connectMediaBrowser binds MusicBrowserService and stores it in the static service field. host()
 * reaches that service's session through reflection and dispatches transport commands. decode()
 * downloads a chapter from the local audio host and registers its duration with ShadowMediaPlayer.
 * So connectMediaBrowser must run before host() or field(service, …), and decode() must run for a
 * URL before the player is given that URL.
 */
package com.pelnevio.bibleoffline_pt_ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;
import android.os.Binder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MusicBrowserService;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.news.NewsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube.PopUPYoutubeActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;

import hosts.AudioHost;
import hosts.LocalHosts;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class MiscScreensTest {

    /**
     * Set by connectMediaBrowser and read by host() and the playback test; it holds whichever
     * service the latest connection created.
     */
    private static MusicBrowserService service;

    @Test
    public void aMediaClientBrowsesTestamentsBooksAndChapters() throws Exception {
        MediaBrowserCompat browser = connectMediaBrowser();
        // The root id returned by the service; "root" is then used as the parent whose children
        // are the testaments.
        assertEquals("root", browser.getRoot());
        List<MediaBrowserCompat.MediaItem> testaments = children(browser, "root");
        assertEquals(2, testaments.size());
        // "nt" is a parent id that lists 27 books, and its first book is Mateus.
        List<MediaBrowserCompat.MediaItem> books = children(browser, "nt");
        assertEquals(27, books.size());
        assertEquals("Mateus", books.get(0).getDescription().getTitle().toString());
        // A book's own media id, used as a parent id, lists that book's chapters: 28 for the first
        // book.
        List<MediaBrowserCompat.MediaItem> chapters = children(browser, books.get(0).getMediaId());
        assertEquals(28, chapters.size());
        assertTrue(chapters.get(0).isPlayable());

        // each chapter is the audio host's file of that book and chapter; the client plays it through the session
        assertTrue(chapters.get(4).getMediaId(), chapters.get(4).getMediaId().endsWith("/40N_5.mp3"));
        // Index 4 is titled "Capítulo 5", so chapter titles count from 1 while list indices count
        // from 0.
        assertEquals("Capítulo 5", chapters.get(4).getDescription().getTitle().toString());
        assertNotNull(browser.getSessionToken());
        browser.disconnect();
    }

    @Test
    public void mediaBrowserPlaysPausesAndSkipsChapters() throws Exception {
        // Remote Config's hostaudio answers its default, so the chapters come from static.audio-host.example
        LocalHosts.start();
        LocalHosts.serve("static.audio-host.example", new AudioHost("nvipt", new File("src/main/assets/bible_pt_ra.jpg")));
        MediaBrowserCompat browser = connectMediaBrowser();
        // "@40N" is given directly as a parent id and lists chapters without browsing the tree
        // first.
        List<MediaBrowserCompat.MediaItem> chapters = children(browser, "@40N");
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            urls[i] = chapters.get(i).getMediaId();
            // Each chapter is decoded before playback, because ShadowMediaPlayer needs media info
            // for a source before the player is given that source.
            decode(urls[i]);
        }
        // Index 1 is chapter 2, so its URL ends in 40N_2.mp3 under the audio host's
        // /audio/nvipt/16/ path.
        assertEquals("http://static.audio-host.example/audio/nvipt/16/40N_2.mp3", urls[1]);
        // The controller is used only to read the playback state that the session publishes.
        MediaControllerCompat controller = new MediaControllerCompat(AppHost.app(), browser.getSessionToken());
        // Reads the service's private "player" so the shadow can report its data source and
        // playing state.
        MediaPlayer player = (MediaPlayer) field(service, "player");

        // Plays chapter 2 by its media id with null extras.
        host("onPlayFromMediaId", urls[1], null);
        assertEquals(source(urls[1]), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        host("onPause");
        assertFalse(player.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        // Next moves from chapter 2 to chapter 3 and plays again, even though playback was paused.
        host("onNext");
        assertEquals(source(urls[2]), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        host("onPrevious");
        assertEquals(source(urls[1]), shadowOf(player).getDataSource());
        // A second previous goes back one more chapter, to chapter 1, so each previous steps back
        // a single chapter.
        host("onPrevious");
        assertEquals(source(urls[0]), shadowOf(player).getDataSource());
        browser.disconnect();
    }

    @Test
    public void theDrawersDevotionalsListTheAppsDevotionalsAndOpenOne() throws Exception {
        YourAppMainActivity main = startMain(new Intent(AppHost.app(), YourAppMainActivity.class));
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.devotionals_menu));
        AppHost.settle();
        main.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) main.findViewById(R.id.devotional_list);
        // The four entries have the form "<title> - <plan string> <n>", checked here at positions
        // 1 and 3.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Gênesis: o princípio - " + main.getString(R.string.devotional_plan) + " 2", list.getAdapter().getItem(1));
        assertEquals("Profecias - " + main.getString(R.string.devotional_plan) + " 1", list.getAdapter().getItem(3));
        // Clicking position 1 starts the devotional activity for that entry, and the test starts
        // its intent by hand.
        list.performItemClick(null, 1, 1);
        Activity devotional = AppHost.start(shadowOf(main).getNextStartedActivity());
        String text = ((TextView) devotional.findViewById(R.id.devocional)).getText().toString();
        assertTrue(text, text.startsWith("O jardim"));
    }

    @Test
    public void whatsNewRunsWhenStartedDirectly() throws Exception {
        Activity news = AppHost.start(new Intent(AppHost.app(), NewsActivity.class));
        AppHost.settle();
        ViewPager pager = (ViewPager) news.findViewById(R.id.container);
        // Only pages near the current one are created, so the pager moves to page 3 and settles
        // before the last title is looked for.
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = news.getResources().getStringArray(R.array.news_title);
        assertTrue(AppHost.texts(pager).toString(), AppHost.texts(pager).contains(titles[0]));
        pager.setCurrentItem(3);
        AppHost.settle();
        assertTrue(AppHost.texts(pager).toString(), AppHost.texts(pager).contains(titles[3]));
        news.findViewById(R.id.closeButton).performClick();
    }

    @Test
    public void theCampaignPopUpOpensFromItsPushAndShowsTheVideo() throws Exception {
        // Remote Config answers its defaults: campanhacrowd is off, so only the push's classw opens it
        assertFalse(FirebaseRemoteConfig.getInstance().getBoolean("campanhacrowd"));
        // The "crowdpop" value in the classw extra alone makes the main activity start the pop-up.
        YourAppMainActivity main = startMain(new Intent(AppHost.app(), YourAppMainActivity.class).putExtra("classw", "crowdpop"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PopUPYoutubeActivity.class.getName(), next.getComponent().getClassName());
        Activity popUp = AppHost.start(next);
        popUp.findViewById(R.id.crowd_watch).performClick();
        Intent video = shadowOf(popUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(popUp.getString(R.string.crowd_video_url), video.getDataString());
        // The pop-up finishes only after startActivity has returned without an exception.
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void theWatchColourPickerStoresThePickedColour() throws Exception {
        Activity picker = AppHost.start(new Intent(AppHost.app(), WatchFaceConfigActivity.class));
        AppHost.settle();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.color_picker);
        View red = null;
        // Finds the row whose texts include "Vermelho"; if more than one row matches, the last
        // match is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains("Vermelho")) {
                red = list.getChildAt(i);
            }
        }
        red.performClick();
        // The colour is stored as an ARGB int under "corfontetexto"; the default 0 stands for no
        // colour stored.
        assertEquals(Color.parseColor("#F44336"), AppHost.options().getInt("corfontetexto", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void quitFromTheDrawerAsksThenEndsTheApp() throws Exception {
        YourAppMainActivity main = startMain(new Intent(AppHost.app(), YourAppMainActivity.class));
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.fechar_menu));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains(main.getString(R.string.confirm_quit)));
        // The negative button leaves the activity running; idle() runs any work the click posted.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(main.isFinishing());
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.fechar_menu));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Confirming with the positive button finishes the main activity.
        assertTrue(main.isFinishing());
    }

    private static YourAppMainActivity startMain(Intent intent) throws Exception {
        AppHost.bindServices();
        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(intent);
        AppHost.settle();
        return main;
    }

    /** The host's part: the browser service bound for a client of this app's package. */
    private static MediaBrowserCompat connectMediaBrowser() throws Exception {
        ComponentName component = new ComponentName(AppHost.app(), MusicBrowserService.class);
        // The browse-service action with an explicit component matches what MediaBrowserCompat
        // binds to.
        Intent bind = new Intent("android.media.browse.MediaBrowserService").setComponent(component);
        service = Robolectric.buildService(MusicBrowserService.class, bind).create().get();
        // Registers the service's binder for its component, so the browser's bindService call
        // connects to this instance.
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(component, service.onBind(bind));
        // Maps the calling uid to this app's package, so a package lookup for the client's uid
        // returns the app.
        shadowOf(AppHost.app().getPackageManager()).setPackagesForUid(Binder.getCallingUid(), AppHost.app().getPackageName());
        // A one-element array lets the anonymous callback record the connection.
        final boolean[] connected = new boolean[1];
        MediaBrowserCompat browser = new MediaBrowserCompat(AppHost.app(), component, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                connected[0] = true;
            }
        }, null);
        browser.connect();
        // onConnected is delivered on the main looper, so it runs only once the looper is settled.
        AppHost.settle();
        assertTrue("connected", connected[0]);
        return browser;
    }

    private static List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parent) throws Exception {
        final List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        browser.subscribe(parent, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                // Receives the children once settle runs the main looper.
                items.addAll(children);
            }
        });
        AppHost.settle();
        // Unsubscribing lets the same parent be subscribed again later with a new callback.
        browser.unsubscribe(parent);
        assertNotNull(items);
        return items;
    }

    /**
     * The system's part: it hands a client's transport command to the session's callback stub, as
     * MediaSessionService does (Robolectric's session binder is a null proxy, so a controller's command goes nowhere).
     */
    private static void host(String command, Object... args) throws Exception {
        MediaSessionCompat session = (MediaSessionCompat) field(service, "session");
        // Reads "mCbStub", the framework MediaSession's callback stub, which the session's
        // callback commands go through.
        Object stub = field(session.getMediaSession(), "mCbStub");
        // Builds the stub's arguments: the caller's package, pid 0 and the calling uid come first,
        // followed by the command's own arguments. For example, onPlayFromMediaId(url, null) takes
        // 5 arguments and onPause takes 3.
        Object[] all = new Object[3 + args.length];
        all[0] = AppHost.app().getPackageName();
        all[1] = 0;
        all[2] = Binder.getCallingUid();
        System.arraycopy(args, 0, all, 3, args.length);
        for (Method m : stub.getClass().getMethods()) {
            // Methods are matched by name and parameter count, so an overload with another count
            // is not called.
            if (m.getName().equals(command) && m.getParameterTypes().length == all.length) {
                m.invoke(stub, all);
            }
        }
        // The stub passes the command to the main thread, so the command takes effect only after
        // settle.
        AppHost.settle();
    }

    /** The device's decoder part: it streams the chapter from the audio host (32 kbit/s, so 4 bytes a millisecond). */
    private static void decode(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A status other than 200 fails the test here, with the URL in the message.
        assertEquals(url, 200, c.getResponseCode());
        assertEquals("audio/mpeg", c.getContentType());
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                mp3.write(buffer, 0, n);
            }
        }
        // The duration in milliseconds is the byte count divided by 4; for example, 32,000 bytes
        // gives 8,000 ms. The second argument is a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(source(url), new ShadowMediaPlayer.MediaInfo(mp3.size() / 4, 0));
    }

    private static DataSource source(String url) {
        // The same Uri-based DataSource is used both to register media info and to compare against
        // the player's source, so the two match.
        return DataSource.toDataSource(AppHost.app(), Uri.parse(url));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, so the field
        // must be declared in that class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
