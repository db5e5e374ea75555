package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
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
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.a());
        try {
        	showNotification(remoteMessage, remoteMessage.b());
		} catch (Exception e) {
			// a malformed message shows no notification
		}
    }

    private void showNotification(RemoteMessage remoteMessage, Map<String, String> data) {

        Intent intent = new Intent(this, YourAppMainActivity.class);

        String textnotf = remoteMessage.c().c();
        String titlenotf = remoteMessage.c().a();

        try {

            if (remoteMessage.c().d() != null && !remoteMessage.c().d().isEmpty()) {
                String[] strArray = remoteMessage.c().e();
                textnotf = String.format(getLocalizedString(remoteMessage.c().d()), strArray[0], strArray[1]);
            }
            if (remoteMessage.c().b() != null && !remoteMessage.c().b().isEmpty()) {
                titlenotf = getLocalizedString(remoteMessage.c().b());
            }
        } catch (Exception e) {
            // keep the texts sent with the message
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (data.get("classw") != null && !data.get("classw").toString().isEmpty()) {
            intent.putExtra("classw", data.get("classw").toString());

        }

        if (data.get("livrow") != null && !data.get("livrow").toString().isEmpty()) {
            intent.putExtra("livrow", data.get("livrow").toString());
            intent.putExtra("capw", data.get("capw").toString());
            intent.putExtra("verw", data.get("verw").toString());
        }



        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,"verseday")
                .a(R.drawable.ic_stat_notify)
                .a((CharSequence) titlenotf)
                .b(textnotf)
                .b(true)
                .setSound(defaultSoundUri)
                .b(Color.parseColor("#A31D12"))
                .a(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.a());
    }

    private String getLocalizedString(String id) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(id,"string", packageName);
        return getString(resId);
    }

}
