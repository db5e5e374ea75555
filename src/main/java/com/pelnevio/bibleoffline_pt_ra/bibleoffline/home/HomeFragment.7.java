package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.logging.AppLog;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.ApostolicaDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

// Audio player controls, verse highlighting and seeking, network and subscription checks.
public class HomeFragment extends Fragment
{

    BibleDatabaseHelper adapter;
    ApostolicaDatabaseHelper bibleIndex;

    String chapterTitle;
    String version;
    String bookCode;
    String bookTitle;

    String audioBaseUrl;

    FloatingActionButton fabPrimary;
    FloatingActionButton fabSecondary;

    LinearLayout contentLayout;

    ScrollView scrollView;

    TextView[] verseViews;
    int[] selectedVerses;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    private Context appContext;
    private ViewGroup container;

    Integer chapter;
    Integer chapterCount2;
    Integer verse;
    Integer bookIndex;
    Integer lastSelected;
    Integer pageIndex;
    Integer nightMode;

    private AdView adView;
    private SeekBar audioSeekBar;
    private ImageButton btnBack;
    private ImageButton backButton;
    private ImageButton btnNote;
    private ImageButton btnCopy;
    Button nextButton;


    private final Handler handler = new Handler();
    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.c();
        }
        if (adapter != null) {
            adapter.close();
        }
        if (bibleIndex != null) {
            bibleIndex.close();
        }
        //Destroy Audio service
        if (audioBound) {
            getActivity().unbindService(audioConnection);
            audioBound = false;
        }
        //Destroy Billing service
        if (billingService != null) {
            getActivity().unbindService(billingConnection);
        }

        Log.v("MyActivity","Entrei e Destroy o app");

        super.onDestroy();

    }

    private void showPlayer(final String bookCodes_final) {


        try {

            Animation animationSlideInLeft = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_slide_in_left);

            ViewGroup audioPlayer = (ViewGroup) this.getActivity().findViewById(R.id.playeraudio);
            audioPlayer.startAnimation(animationSlideInLeft);
            audioPlayer.setVisibility(View.VISIBLE);

            if (fabPrimary.getVisibility() == View.VISIBLE) {
                fabPrimary.setVisibility(View.INVISIBLE);
            }
            if (fabSecondary.getVisibility() == View.VISIBLE) {
                fabSecondary.setVisibility(View.INVISIBLE);
            }


            btnCopy = (ImageButton) getActivity().findViewById(R.id.buttonAFechar);
            btnCopy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    audioService.stop();


                    try {
                        Animation animationSlideOutRight = AnimationUtils.loadAnimation(HomeFragment.this.getContext(), R.anim.anim_slide_out_right);
                        ViewGroup audioPlayer = (ViewGroup) getActivity().findViewById(R.id.playeraudio);
                        audioPlayer.startAnimation(animationSlideOutRight);
                        audioPlayer.setVisibility(View.INVISIBLE);

                        resetSelection();
                        fabPrimary.setVisibility(View.VISIBLE);
                        fabSecondary.setVisibility(View.VISIBLE);

                    } catch (Exception e) {

                    }


                }
            });



            //Seek Bar
            audioSeekBar = (SeekBar) getActivity().findViewById(R.id.SeekBarAudio);

            audioSeekBar.setMax(audioService.getDuration());

            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekToProgress(v);
                    return false;
                }
            });


            if (bookCodes_final != null) {
                bookCodes = bookCodes_final.split(",");
            } else {
                bookCodes = new String[1];
                bookCodes[0] = "naotem";
            }


            //Atualiza o Seekbar
            //Atualiza o versiculo
            try {
                trackProgress(bookCodes);
            } catch (IllegalStateException e) {
            }


            btnBack = (ImageButton) getActivity().findViewById(R.id.ButtonPlayStop);
            btnBack.setImageResource(R.drawable.ic_pause_black_24dp);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    togglePlayPause(bookCodes);
                }
            });


            backButton = (ImageButton) getActivity().findViewById(R.id.ButtonBackV);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    seekBackVerse(bookCodes);

                }
            });

            btnNote = (ImageButton) getActivity().findViewById(R.id.ButtonForwardV);
            btnNote.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    seekForwardVerse(bookCodes);

                }
            });


        } catch (NullPointerException e) {

        }
    }

    String bookCodes[];
    boolean audioBound = false;

    public void waitForAudioThenPlay( final String bookCodes_final) {
        if (audioService.isPlaying() || lastSelected > 10) {

                lastSelected = 0;
                showPlayer(bookCodes_final);

        } else {

            Runnable waitForAudioRunnable = new Runnable() {
                @Override
                public void run() {
                    waitForAudioThenPlay(bookCodes_final);
                }
            };

            lastSelected++;
            handler.postDelayed(waitForAudioRunnable, 1000);
        }
    }

    public boolean isScreenOn2( Context context) {
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;

            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }

            return screenOn;
        }
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }


    public void trackProgress(final String[] bookCodes_final  ) {

        try {

            final int position = audioService.getCurrentPosition();
            if (position * 0.001 < audioService.getDuration() * 0.001 - .4) {

                if (audioService.isPlaying()) {
                    Runnable progressUpdateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            trackProgress(bookCodes_final);
                            //Atualizo Seek Bar
                            audioSeekBar.setProgress(position);
                        }
                    };


                    if (bookCodes_final.length >= 1 && bookCodes_final[0] !="naotem") {

                        highlightVerse(bookCodes_final,position);
                    }

                    int delay = 16;
                    handler.postDelayed(progressUpdateRunnable, delay);

                } else {
                    audioService.pause();
                    resetSelection();
                }

            } else {
                Log.v("Media", "Entrei final ");

                if (getActivity() != null) {
                    Log.v("Media", "Entrei final 2");
                    audioService.pause();
                    audioService.stop();
                    resetSelection();
                    if (!isScreenOn2(this.getContext())) {


                    } else {


                        pageIndex = 1;
                        prefsEditor.putInt("ver", 1);
                        if (chapterCount2 != null) {

                            if (chapter.intValue() == chapterCount2.intValue()) {

                                if (bookIndex.intValue() == 65) {

                                    prefsEditor.putInt("cap", 1);
                                    prefsEditor.putString("livro", "01O");
                                    prefsEditor.commit();


                                } else {

                                    prefsEditor.putString("livro", ResourceHelper.getBookCode(bookIndex.intValue() + 1));
                                    prefsEditor.putInt("cap", 1);
                                    prefsEditor.commit();

                                }

                            } else {

                                prefsEditor.putInt("cap", chapter + 1);
                                prefsEditor.putString("livro", bookCode);
                                prefsEditor.commit();

                            }


                            backupManager.dataChanged();

                            Log.v("Media", "Entrei final 3");


                            Bundle arguments = new Bundle();
                            arguments.putBoolean("audiodownload", true);

                            Fragment homeFragment = new HomeFragment();
                            homeFragment.setArguments(arguments);

                            getActivity().getSupportFragmentManager().a()
                                    .a(R.anim.anim_slide_in_left, 0)
                                    .b(container.getId(), homeFragment, "maintag").a((String) null).c();
                        }

                    }

                }

            }

        } catch (Exception e) {

        }


    }

    private boolean isViewVisible(View v, ScrollView scrollViewParent) {
        Rect scrollBounds = new Rect();
        v.getHitRect(scrollBounds);
        Rect scrollArea = new Rect(scrollViewParent.getScrollX(), scrollViewParent.getScrollY(), scrollViewParent.getScrollX() + scrollViewParent.getWidth(), scrollViewParent.getScrollY() + scrollViewParent.getHeight());
        Boolean isWithinBounds = false;

        if (Rect.intersects(scrollArea, scrollBounds)) {
            isWithinBounds = true;
        }
        return isWithinBounds;
    }

    private void highlightVerse(final String[] bookCodes_final,final int position){

        double position_double = position * 0.001;


        try{

            for (int i = 0; i < bookCodes_final.length; i++) {

            if (position_double < Double.valueOf(bookCodes_final[i])) {

                //Rolo a tela se seleçao estver fora
                if (i < bookCodes_final.length-2){

                    if (!isViewVisible(verseViews[i + 2], scrollView)) {

                        int y = verseViews[i].getTop();
                        scrollView.smoothScrollTo(0, y);
                    }
                }


                //Seleciono verso que está em playback
                if (verseViews[i].getBackground() == null) {
                    resetSelection();
                    selectedVerses[i] = 1;
                    verseViews[i].setBackgroundColor(Color.LTGRAY);

                } else {
                    ColorDrawable cd = (ColorDrawable) verseViews[i].getBackground();
                    int colorCode = cd.getColor();
                    if (colorCode != Color.LTGRAY) {

                        resetSelection();
                        selectedVerses[i] = 1;
                        verseViews[i].setBackgroundColor(Color.LTGRAY);
                    }
                }

                break;

            }

        }


        }catch (Exception e){

        }



    }

    private void togglePlayPause(String[] bookCodes_final) {

        //Ajusto o botao play/pause
        int position = audioService.getCurrentPosition();

        if (audioService.isPlaying()) {
            btnBack.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            audioService.pause();
        } else {
            btnBack.setImageResource(R.drawable.ic_pause_black_24dp);
            try {
                audioService.play();
                trackProgress(bookCodes_final);
            } catch (IllegalStateException e) {
                audioService.pause();
            }
        }

    }

    private void seekBackVerse(String[] bookCodes_final) {

        double position_double = audioService.getCurrentPosition() * 0.001;

        try{


            for (int i = 0; i < bookCodes_final.length; i++) {


            if (position_double < Double.valueOf(bookCodes_final[i])) {

                if (i >= 1) {
                    if (i == 1) {
                        audioService.seekTo(0);
                    } else {
                        int i_seek =i -2;
                        Double position_seek = (Double.parseDouble(bookCodes_final[i_seek]) * 1000);
                        audioService.seekTo(position_seek.intValue());
                    }
                }

                break;

            }

        }


        }catch (Exception e){

        }





    }

    private void seekForwardVerse(String[] bookCodes_final) {

        double position_double = audioService.getCurrentPosition() * 0.001;
        try{

            for (int i = 0; i < bookCodes_final.length; i++) {

            if (bookCodes_final[i].contentEquals("naotem")) {

            } else {
                if (position_double < Double.valueOf(bookCodes_final[i])) {

                    if (i < bookCodes_final.length - 1) {
                        Double position_seek = (Double.parseDouble(bookCodes_final[i]) * 1000);
                        audioService.seekTo(position_seek.intValue());
                    }
                    break;
                }
            }

        }

        }catch (Exception e){

        }




    }

    private void seekToProgress(View v) {
        if (audioService.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            audioService.seekTo(sb.getProgress());
        }
    }


    private void downloadAudio(String audioUrl_String, String folder_String) {

        if (isNetworkAvailable()){

            //Update audio host from remote config
            FirebaseRemoteConfig tmpRemoteConfig = FirebaseRemoteConfig.getInstance();
            if (!tmpRemoteConfig.a("hostaudio").isEmpty()){
                audioBaseUrl = tmpRemoteConfig.a("hostaudio");
            }

            String audioUrl = audioBaseUrl+version+"/16/"+bookCode+"_"+chapter+".mp3";

            HomeFragment.DownloadBibleTask downloadAudioTask = new HomeFragment.DownloadBibleTask();
            downloadAudioTask.execute(new String[]{audioUrl});



        }else {

            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

            // Add the buttons
            builder.b(getString(R.string.isdownload)).a(false).b(getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });


            builder.b().show();

        }

    }


    class DownloadTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {

            // For storing data from web service
            String data = fetchUrl(params);


            return data;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(String result){
            showResult(result);
        }


        protected void showResult(String result){
            super.onPostExecute(result);
        }
        protected String fetchUrl(String... params) {
            org.apache.http.client.HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(params[0]);
            HttpResponse response=null;
            String data=null;
            try {
                response = client.execute(get);

                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode != 200) {

                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                response.getEntity().writeTo(baos);
                baos.close();
                data = baos.toString();

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return data;
        }
    }

    IInAppBillingService billingService;
    ServiceConnection billingConnection;

    public class SubscribeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(view.getContext(), SubApostolicaActivity.class);
            view.getContext().startActivity(intent);

        }

    }

    protected void checkSubscription(){

        try{

        Boolean isSubscribedIOS = prefs.getBoolean("compra_apostolica_ios",false);

            if (isSubscribedIOS) {

                FirebaseUser user = FirebaseAuth.getInstance().a();
                if (user == null) {

                    Log.v("Sub","Assinatura Desativada");
                    prefsEditor.putBoolean("compra_apostolica",false);
                    prefsEditor.putBoolean("compra_apostolica_ios", false);
                    prefsEditor.putString("purchaseData", "");
                    if (version.contentEquals("apostolica")) {
                        prefsEditor.putString("versaob", "portuguese");
                    }
                    prefsEditor.commit();
                    backupManager.dataChanged();


                    Snackbar snackbar = Snackbar.make(getView(), getString(R.string.apo_expired), Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.apo_expired_renew, new HomeFragment.SubscribeClickListener());
                    snackbar.b();


                } else {
                    FirebaseDatabase.a().b().a("apostolica").a(user.a())
                            .a(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    Boolean isPurchased = false;

                                    // Read the stored iOS subscription of this user
                                    UserApostolicaIOS userGet = dataSnapshot.getValue(UserApostolicaIOS.class);
                                    if (userGet.tipo != null) {

                                        String tipo = userGet.tipo;
                                        isPurchased = userGet.ativado;


                                        if ((isPurchased) && (tipo.contentEquals("ios"))) {

                                            long milliseconds = userGet.expirationDateMs;

                                            long expiredTimeDays;
                                            // Converting milliseconds to days
                                            Date dateCurrent = new Date();

                                            expiredTimeDays = (dateCurrent.getTime() - milliseconds) / (1000 * 60 * 60 * 24);
                                            if (expiredTimeDays >= 40) {
                                                isPurchased = false;
                                            }
                                        }

                                    }

                                    if (!isPurchased) {
                                        Log.v("Sub","Assinatura Desativada");
                                        prefsEditor.putBoolean("compra_apostolica", false);
                                        prefsEditor.putBoolean("compra_apostolica_ios", false);
                                        prefsEditor.putString("purchaseData", "");
                                        if (version.contentEquals("apostolica")) {
                                            prefsEditor.putString("versaob", "portuguese");
                                        }
                                        String uid = FirebaseAuth.getInstance().a().a();
                                        FirebaseDatabase.a().b().a("apostolica").a(uid).a("ativado")
                                                .a(isPurchased);
                                        prefsEditor.commit();
                                        backupManager.dataChanged();

                                        try {
                                            Snackbar snackbar = Snackbar.make(getView(), getString(R.string.apo_expired), Snackbar.LENGTH_LONG);
                                            snackbar.setAction(R.string.apo_expired_renew, new HomeFragment.SubscribeClickListener());
                                            snackbar.b();
                                        } catch (Exception e) {

                                        }

                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // Read failed, log a message
                                    AppLog.debug("No IOS Signature");
                                }
                            });

                }

            } else {
        //Verifico se está ativa no app store
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                try {

                    Bundle ownedItems = billingService.getPurchases(3, getActivity().getPackageName(), "subs", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");

                    boolean isPurchased = false;

                    Log.v("Sub", "Response: " + response);
                    if (response == 0) {
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");


                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            final String purchaseData = purchaseDataList.get(i);
                            String sku = ownedSkus.get(i);
                            if (sku.contentEquals("com.pelnevio.bibleoffline_pt_ra.paid.item.apostolica")) {

                                isPurchased = true;
                                Log.v("Sub", "purchaseData received");
                                String purchase = prefs.getString("purchaseData",null);


                                if (purchase != null){

                                    if (purchaseData != "") {

                                        try {
                                            final JSONObject purchaseDataJson = new JSONObject(purchase);
                                            JSONObject purchaseDataJsonLatest = new JSONObject(purchaseData);

                                            String orderId_Latest = purchaseDataJsonLatest.getString("orderId");
                                            String orderId_Existing = purchaseDataJson.getString("orderId");

                                            if (!orderId_Existing.contentEquals(orderId_Latest)) {

                                                String packageName = purchaseDataJsonLatest.getString("packageName");
                                                String productId = purchaseDataJsonLatest.getString("productId");
                                                long purchaseTime = purchaseDataJsonLatest.getLong("purchaseTime");
                                                Integer purchaseState = purchaseDataJsonLatest.getInt("purchaseState");
                                                String purchaseToken = purchaseDataJsonLatest.getString("purchaseToken");
                                                boolean autoRenewing = purchaseDataJsonLatest.getBoolean("autoRenewing");



                                                String token = FirebaseInstanceId.getInstance().d();
                                                UserApostolica user = new UserApostolica(orderId_Latest, packageName, productId, purchaseTime, purchaseState, purchaseToken, autoRenewing, "android", isPurchased,token);

                                                FirebaseUser currentUser = FirebaseAuth.getInstance().a();
                                                if (currentUser != null) {
                                                    String uid = currentUser.a();
                                                    FirebaseDatabase.a().b().a("apostolica").a(uid).a(user);

                                                    //Save purchase data.
                                                    prefsEditor.putString("purchaseData", purchaseData.toString());
                                                    prefsEditor.commit();
                                                    backupManager.dataChanged();
                                                }
                                            }


                                        } catch (Exception e) {

                                        }
                                    }


                                }




                            }
                        }
                    }

                    if (!isPurchased) {
                        Log.v("Sub", "Assinatura Desativada");
                        prefsEditor.putBoolean("compra_apostolica", false);
                        prefsEditor.putString("purchaseData", "");
                        if (version.contentEquals("apostolica")) {
                            prefsEditor.putString("versaob", "portuguese");
                        }
                        FirebaseUser user = FirebaseAuth.getInstance().a();
                        if (user != null) {
                            String uid = user.a();
                            FirebaseDatabase.a().b().a("apostolica").a(uid).a("ativado")
                                    .a(isPurchased);
                        }
                        prefsEditor.commit();
                        backupManager.dataChanged();
                        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.apo_expired), Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.apo_expired_renew, new HomeFragment.SubscribeClickListener());
                        snackbar.b();

                    } else {

                        Log.v("Sub", "Assinatura Ativa");

                    }


                } catch (Exception e) {

                }
            }


        };


        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

            }

        }catch (Exception e){

        }

    }

    //AUDIO
    AudioPlaybackService audioService;
    private ServiceConnection audioConnection;

    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (isConnected) {

            return true;

        } else {

            return false;
        }

    }

}
