/*
 * Turns each incoming message into one system notification that opens the main activity. The title
 * and body come from the notification payload and are replaced by app string resources when the
 * message sends localization keys. Data entries classw, livrow, capw and verw are copied into the
 * launch intent as extras. The notification is posted on the "verseday" channel, which is created
 * first on Android 8 and up.
 */
package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        try {
        	// showNotification reads getNotification() without a null check, so a message with no
        	// notification payload throws and nothing is shown.
        	showNotification(remoteMessage, remoteMessage.getData());
		} catch (Exception e) {
			// a malformed message shows no notification
		}
    }

    private void showNotification(RemoteMessage remoteMessage, Map<String, String> data) {

        Intent intent = new Intent(this, YourAppMainActivity.class);

        // These payload texts are the fallback when a localization key is missing or cannot be
        // resolved.
        String textnotf = remoteMessage.getNotification().getBody();
        String titlenotf = remoteMessage.getNotification().getTitle();

        try {

            // The body key names a string resource that is formatted with exactly the first two
            // arguments. For example, args ["A","B"] give format(text, "A", "B"). With fewer than
            // two args the access throws and the catch keeps the payload body.
            if (remoteMessage.getNotification().getBodyLocalizationKey() != null && !remoteMessage.getNotification().getBodyLocalizationKey().isEmpty()) {
                String[] strArray = remoteMessage.getNotification().getBodyLocalizationArgs();
                textnotf = String.format(getLocalizedString(remoteMessage.getNotification().getBodyLocalizationKey()), strArray[0], strArray[1]);
            }
            if (remoteMessage.getNotification().getTitleLocalizationKey() != null && !remoteMessage.getNotification().getTitleLocalizationKey().isEmpty()) {
                // The title resource is used as is, without formatting arguments.
                titlenotf = getLocalizedString(remoteMessage.getNotification().getTitleLocalizationKey());
            }
        } catch (Exception e) {
            // keep the texts sent with the message
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // classw is passed only when it is present and not empty.
        if (data.get("classw") != null && !data.get("classw").toString().isEmpty()) {
            intent.putExtra("classw", data.get("classw").toString());

        }

        // capw and verw go along only when livrow is set, and are copied even if they are null.
        if (data.get("livrow") != null && !data.get("livrow").toString().isEmpty()) {
            intent.putExtra("livrow", data.get("livrow").toString());
            intent.putExtra("capw", data.get("capw"));
            intent.putExtra("verw", data.get("verw"));
        }



        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one pending
        // intent, so the newest extras replace older ones. FLAG_IMMUTABLE is required on newer
        // Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must match the one created below, or Android 8 and up will not show the
        // notification.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,"verseday")
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(titlenotf)
                .setContentText(textnotf)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(Color.parseColor("#A31D12"))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("verseday", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed id 0 means each new notification replaces the one shown before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws. The caller's try
     * block catches this and keeps the payload text.
     */
    private String getLocalizedString(String id) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(id,"string", packageName);
        return getString(resId);
    }

}
