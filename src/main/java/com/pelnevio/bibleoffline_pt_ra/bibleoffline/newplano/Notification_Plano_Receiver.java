/*
 * Posts a reading-plan reminder when a broadcast arrives, but only if the stored "pushplanoF"
 * option equals 1; otherwise it does nothing. The notification id, a drawable id and the plan
 * title come from the broadcast extras. It builds a big-picture notification whose tap opens
 * YourAppMainActivity with the "newplano" extra and posts it on the "plano" channel.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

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

/*
|--------------------------------------------------------------------------------------------------------
| class Notification_Plano_Receiver
|--------------------------------------------------------------------------------------------------------
| Exibe a notificação do plano de leitura.
*/

public class Notification_Plano_Receiver extends BroadcastReceiver{

    //Id padrão da notificação
    public int defaultNotificationId = 100;
    //Para acesso de backup
    private SharedPreferences prefs;
    private BackupManager backupManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        //Carregar backup
        backupManager = new BackupManager(context);
        // Uses the same "Options" preferences file as the plan screens; the reminder switch is
        // read from it on every broadcast.
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        //Check se deve mostrar no painel de notificação
        int pushplano = prefs.getInt("pushplanoF", 0);
        if (pushplano == 1) {
            // notId is both the PendingIntent request code and the notification id, so each id
            // gets its own tap action, and a repeat of the same id replaces the earlier
            // notification instead of adding one.
            int notId = intent.getIntExtra("notId", 100);
            // A missing picture extra falls back to a default drawable.
            int imagem_drawable = intent.getIntExtra("imgPlano", R.drawable.tempimage02);
            String extra = intent.getStringExtra("titPlano");
            String Mtitulo_notifica = context.getString(R.string.notplano_subtitle);
            // The plan title is inserted into the localized subtitle pattern; the result becomes
            // both the collapsed text and the expanded summary.
            String Mtitulo_notifica_incompleto = String.format(Mtitulo_notifica, extra);

            //NotificationManager
            NotificationManager mNotificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent1;
                notificationIntent1 = new Intent(context, YourAppMainActivity.class);
            notificationIntent1.putExtra("classw", "newplano");
            // With CLEAR_TOP, a running YourAppMainActivity in the task has the activities above
            // it closed and receives this intent.
            notificationIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT keeps a pending intent that has the same request code but
            // replaces its extras with the ones above.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notId,
                    notificationIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "plano")
                    .setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle(context.getString(R.string.options_section_plans))
                    .setContentText(Mtitulo_notifica_incompleto).setAutoCancel(true).setSound(defaultSoundUri)
                            .setColor(Color.parseColor("#A31D12"));

            // Decodes the drawable resource into a bitmap shown when the notification is expanded.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), imagem_drawable);

            NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle().bigPicture(icon);
            bigPicture.setSummaryText(Mtitulo_notifica_incompleto);
            mBuilder.setStyle(bigPicture);

            // From API 26 a notification shows only on an existing channel; creating it again is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager1.createNotificationChannel(new NotificationChannel("plano", context.getString(R.string.options_section_plans), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Posting with notId as the id lets the same value later update or cancel this
            // notification.
            mNotificationManager1.notify(notId, mBuilder.build());
        }
    }
}
