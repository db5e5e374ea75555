/*
 * Posts a reading-plan reminder when a broadcast arrives, but only if the "pushplanoF" option in
 * the "Options" preferences equals 1. The intent extras supply the notification id, a picture
 * resource and the plan title, which is formatted into a localized subtitle. Tapping the
 * notification opens the main activity with an extra naming the new-plan screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

public class Notification_APOPlano_Receiver extends BroadcastReceiver {

    public int notificationId = 100;
    private SharedPreferences prefs;
    private BackupManager backupManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        //New BackupManager
        this.backupManager = new BackupManager(context); //Instantiating BackupManager.
        this.prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        Integer pushenabled = prefs.getInt("pushplanoF",0);
        if (pushenabled == 1){
            // notId is both the PendingIntent request code and the notification id, so broadcasts
            // with different ids give separate notifications while a repeated id replaces the
            // earlier one; the default is 100.
            int idcode =  intent.getIntExtra("notId",100);
            int imgSource = intent.getIntExtra("imgPlano", R.drawable.tempimage02);
            String title = context.getString(R.string.notplano_subtitle);
            String titloPlano = intent.getStringExtra("titPlano");
            // The subtitle resource is a format pattern that the plan title is filled into.
            String notplanotitulo = String.format(title,titloPlano);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent i = new Intent(context, YourAppMainActivity.class);
            i.putExtra("classw","newplanoapo");
            // With CLEAR_TOP, if the main activity is already in the task, the activities above it
            // are closed instead of stacking a new copy on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code take
            // the new extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, idcode, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder minotfcompat = new NotificationCompat.Builder(context,"plano")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle(context.getString(R.string.options_section_plans))
                    .setContentText(notplanotitulo)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setColor(Color.parseColor("#A31D12"));
            // The plan picture is decoded from its resource and shown in the expanded big-picture
            // style, with the subtitle repeated as summary.
            Bitmap picture = BitmapFactory.decodeResource(context.getResources(), imgSource);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(picture);
            style.setSummaryText(notplanotitulo);
            minotfcompat.setStyle(style);
            // From Android 8.0 a notification is only shown on an existing channel, so the "plano"
            // channel named in the builder is created before notify; repeating the call with the
            // same id does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel("plano", context.getString(R.string.options_section_plans), NotificationManager.IMPORTANCE_DEFAULT));
            }
            nm.notify(idcode, minotfcompat.build());
        }
    }

}
