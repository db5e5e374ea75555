/*
 * Keeps push delivery in step with the user's settings each time the messaging token changes.
 * onTokenRefresh fetches the new token and calls registerToken. That method reads the flags in the
 * "Options" preferences, subscribes to the matching topics, and picks the Portuguese or English
 * topic from the default locale. If a user is signed in, it also writes the token to the database.
 * The token is then passed to the Facebook event logger.
 */
package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	
	private DatabaseReference dbRef;
    private SharedPreferences.Editor ed;
    private BackupManager backupManager;
    private SharedPreferences sp;
    /**
     * Both hold the last values read from preferences; each registerToken call overwrites them.
     */
    int pushsetupdia=0;
    int pushsetupdia2=0;



    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        
        // Topics and the database entry are updated before the token goes to the Facebook logger.
        registerToken(refreshedToken);

        // Any exception from the Facebook logger is only logged, so a refresh never fails here.
        try {
            synchronized (this) {
                AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);
            }
        } catch (Exception e) {
            Log.e("test", "Failed to complete token refresh", e);
        }
    }

    private void registerToken(String token) {
        
        this.backupManager = new BackupManager(this);
        this.sp = getSharedPreferences("Options", MODE_PRIVATE);
        this.ed = this.sp.edit();
        
        // Each flag counts only when it equals 1; a missing key reads as 0, so a fresh install
        // subscribes only to "global".
        pushsetupdia = sp.getInt("pushday", 0);
        pushsetupdia2 = sp.getInt("pushdayF", 0);
        int pushsetupplano = sp.getInt("pushplanoF", 0);
        int pushsetupdata = sp.getInt("pushdataF", 0);
        int pushsetupdomingo = sp.getInt("pushdomingoF", 0);
        int pushsetupnews = sp.getInt("pushnewsF", 0);
        Boolean compra_apostolica = sp.getBoolean("compra_apostolica", false);
        
        // Any default language code containing "pt" selects "pt"; any other selects "en". For
        // example, "es" leads to the EN topics and unsubscribes from the PT ones.
        String dispLang = "pt";
        
        try {
        	if (Locale.getDefault().getLanguage() != null) {
	        	if (Locale.getDefault().getLanguage().contains("pt")) {
	        		dispLang = "pt";
	        	} else {
	        		dispLang = "en";
	        	}
			}
        } catch (Exception e) {
        	// keep the default language
        }

        
        // This topic has no English twin and does not depend on the language.
        if (compra_apostolica) {
	        FirebaseMessaging.getInstance().subscribeToTopic("PTapostolica");
        }
        // For each enabled topic, the device subscribes in one language and unsubscribes from the
        // other, so a locale change switches it over. A topic whose flag is not 1 is left as it
        // was.
        if (pushsetupdomingo==1) {
        	if (dispLang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo");
			} else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo");
			}
        }
        if (pushsetupdata==1) {
        	if (dispLang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTdata");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata");
			} else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENdata");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata");
			}
        }
        if (pushsetupplano==1) {
        	if (dispLang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTplano");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano");
			} else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENplano");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano");
			}
        }        
        if (pushsetupnews==1) {
        	if (dispLang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTnews");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews");
			} else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENnews");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews");
			}
        }        
        // Either flag leads to the same "verseday" topic, so both flags together still name one
        // topic.
        if (pushsetupdia==1) {
            FirebaseMessaging.getInstance().subscribeToTopic("verseday");
        }
        if (pushsetupdia2==1) {
            FirebaseMessaging.getInstance().subscribeToTopic("verseday");
        }
        // Every device joins "global", whatever its flags.
        FirebaseMessaging.getInstance().subscribeToTopic("global");


		
        // The token is stored only for a signed-in user. Any error from the database is ignored,
        // so the Facebook step still runs.
        try {
            FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
            if (u != null) {
            	dbRef = FirebaseDatabase.getInstance().getReference();
            	dbRef.child("users").child(u.getUid()).child("tokenid").setValue(token);
			}
			
		} catch (Exception e) {
			
		}
        
        
    }

}
