/*
 * Robolectric tests of push handling. deliver starts the app's messaging service with a message
 * bundle and then polls the shadow NotificationManager, because the handler works off the test
 * thread. The tests check the notification's channel, title and text, and that its tap opens the
 * reader at the message's book, chapter and verse. They also check that a second push replaces the
 * first, that a launcher start carrying classw goes through the splash to the map, and that a
 * token refresh subscribes topics and stores the token under the signed-in user. reset runs before
 * and after every test so that topics, sign-in and database contents never carry over.
 */
package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.map.MapFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class PushTest {

    @Before
    @After
    public void reset() {
        for (String topic : FirebaseMessaging.getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
    }

    @Test
    public void aPushShowsANotificationOnItsChannelWhoseTapOpensTheVerse() throws Exception {
        // Book 40N, chapter 3 and verse 2 are the values the reader must store once the tap is
        // followed.
        deliver(verseOfTheDay("Mateus 3:2", "40N", "3", "2"));

        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("verseday", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("verseday"));
        assertEquals("Versículo do dia", shadowOf(notification).getContentTitle().toString());
        assertEquals("Mateus 3:2", shadowOf(notification).getContentText().toString());

        // Launching the pending intent's saved intent replays the user's tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity reader = AppHost.launch(tap);
        assertEquals(YourAppMainActivity.class, reader.getClass());
        // After settling, the reader has written the message's position into the Options
        // preferences: livro as a string, and cap and ver as ints that match the strings "3" and
        // "2".
        AppHost.settle();
        assertEquals("40N", AppHost.options().getString("livro", null));
        assertEquals(3, AppHost.options().getInt("cap", 0));
        assertEquals(2, AppHost.options().getInt("ver", 0));
        // The first verse line begins with its number. If the reader opens the wrong chapter, this
        // check fails and shows the line as its message.
        String first = AppHost.verses(reader).get(0);
        assertTrue(first, first.startsWith("1. Naqueles dias, João Batista começou a pregar"));
    }

    @Test
    public void aSecondPushBeforeTheFirstIsTappedOpensTheSecondVerse() throws Exception {
        deliver(verseOfTheDay("Mateus 3:2", "40N", "3", "2"));
        deliver(verseOfTheDay("João 3:16", "43N", "3", "16"));

        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The second notification can take a moment to replace the first, so up to 20 checks 50 ms
        // apart (about one second) wait for its text before the asserts.
        for (int i = 0; i < 20 && !"João 3:16".equals(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString()); i++) {
            Thread.sleep(50);
        }
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // A single notification means the second push updated the first rather than adding
        // another.
        assertEquals(1, shown.size());
        assertEquals("João 3:16", shadowOf(shown.get(0)).getContentText().toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The tap extras keep the raw strings from the latest message, so the second push's
        // livrow, capw and verw win.
        assertEquals("43N", tap.getStringExtra("livrow"));
        assertEquals("3", tap.getStringExtra("capw"));
        assertEquals("16", tap.getStringExtra("verw"));
    }

    @Test
    public void aPushTappedWhileTheAppIsClosedOpensItsScreenThroughTheSplash() throws Exception {
        // with the app in the background the system shows the message and its tap launches the
        // launcher activity with the message's data as extras
        Intent launch = AppHost.launcherIntent().putExtra("classw", "mapa");
        // The launcher resolves to the splash. The test therefore covers the splash handing the
        // classw extra on to the reader.
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        Activity reader = AppHost.launch(launch);
        assertEquals(YourAppMainActivity.class, reader.getClass());
        AppHost.settle();
        ((FragmentActivity) reader).getSupportFragmentManager().executePendingTransactions();
        // The last fragment in the manager's list is taken as the one on screen, and the mapa
        // value must have put a MapFragment there.
        List<Fragment> fragments = ((FragmentActivity) reader).getSupportFragmentManager().getFragments();
        assertTrue(fragments.toString(), fragments.get(fragments.size() - 1) instanceof MapFragment);
    }

    @Test
    public void aMessageWithoutANotificationShowsNothing() throws Exception {
        Bundle message = new Bundle();
        message.putString("from", "/topics/global");
        message.putString("classw", "mapa");
        deliver(message);
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without gcm.notification keys the bundle has no notification part, so nothing is posted
        // even though classw is set. deliver's wait loop simply runs out after about one second.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenSubscribesTheChosenTopicsAndIsStoredForTheUser() throws Exception {
        // the first start of the reader subscribes and records the topic choices
        AppHost.launch(AppHost.launcherIntent());
        // These choices are set after the first start so the token refresh reads them; the
        // expected set below includes PTapostolica. The first start's subscriptions are then
        // dropped, so only what the refresh subscribes is compared.
        AppHost.options().edit().putBoolean("compra_apostolica", true).putInt("pushnewsF", 0).commit();
        for (String topic : FirebaseMessaging.getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        // Signing in gives a uid, under which the token is expected in users/<uid>/tokenid.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("leitor@example.com", "segredo1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // The service is started with the instance-ID event action, which is how a token refresh
        // reaches it.
        Intent refresh = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT).setClass(AppHost.app(), MyFirebaseInstanceIDService.class);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        // Up to 40 checks 50 ms apart (about two seconds) wait for global. The extra 100 ms sleep
        // lets the other subscriptions land before the whole set is compared.
        for (int i = 0; i < 40 && !FirebaseMessaging.getSubscribedTopics().contains("global"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        // Set equality ignores order, so only which topics are subscribed counts, not the order
        // they were added in.
        assertEquals(new TreeSet<>(Arrays.asList("PTapostolica", "PTdata", "PTdomingo", "PTplano", "global", "verseday")),
                FirebaseMessaging.getSubscribedTopics());

        // A one-element array lets the anonymous listener hand the read value back to the test
        // method.
        final String[] stored = new String[1];
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("tokenid")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Settling before the assert lets the single-value listener receive its answer. The stored
        // value must equal the current instance-ID token.
        AppHost.settle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored[0]);
    }

    /** The host starts the app's messaging service with the message; its handler runs on a worker thread. */
    private static Bundle verseOfTheDay(String body, String book, String chapter, String verse) {
        // The gcm.notification title and body give the bundle a notification part. livrow, capw
        // and verw are plain data keys that end up as extras on the tap intent.
        Bundle message = new Bundle();
        message.putString("from", "/topics/verseday");
        message.putString("gcm.notification.title", "Versículo do dia");
        message.putString("gcm.notification.body", body);
        message.putString("livrow", book);
        message.putString("capw", chapter);
        message.putString("verw", verse);
        return message;
    }

    /**
     * Polls for up to about one second (20 × 50 ms) until a notification appears, then returns
     * either way, so tests that expect no notification still get past it.
     */
    private static void deliver(Bundle message) throws Exception {
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setClass(AppHost.app(), MyFirebaseMessagingService.class).putExtras(message);
        // Each call builds a fresh service instance for its one message.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 20 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
        }
    }
}
