/*
 * Shows one hymn, chosen by the stored "hino" table and "hinoid", as text views built from a
 * database query. Floating buttons step to the next or previous hymn and wrap at a fixed count per
 * hymnal. Stepping, searching from the menu and tapping the toolbar title all write preferences
 * first, then hide this fragment and add a new one to the same container; the new one reads the
 * updated values in its own onCreateView. Sharing lists send targets: a package name containing
 * "facebook" gets the text drawn to a bitmap by ShareTask and posted through ShareDialog, and any
 * other target gets a plain-text ACTION_SEND.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.hymnal;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ActionListAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class HymnViewFragment extends Fragment {
    String bookCode;
    /**
     * hymnTitle comes from the hymnal code, hymnText from the queried texto column, and menuTitle
     * from the titulo column of the last row read.
     */
    String hymnCode, hymnTitle, hymnText, menuTitle;
    /**
     * hymnCount is the highest id used for wrapping; it is set by the code checks below and stays
     * null for any code not listed there.
     */
    Integer hymnId, displayMode, hymnCount, keepScreenOn;
    Float fontSize;
    Boolean noAds, configFirst;
    private Context context;
    View rootView;

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    MenuItem hymnMenuItem;

    LinearLayout textLayout;

    BibleDatabaseHelper dbHelper;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    private ViewGroup container;

    //AdView
    private AdView adView;

    private Menu optionsMenu;

    FloatingActionButton nextFab, previousFab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        backupManager = new BackupManager(getActivity());
        //2. access the SharedPreferences object for our app's config
        // Restore preferences
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        bookCode = preferences.getString("livro", "01O");
        hymnId = preferences.getInt("hinoid", 1);
        fontSize = preferences.getFloat("fonte", 18);
        displayMode = preferences.getInt("modo",0);
        hymnCode = preferences.getString("hino", "cc");
        noAds = preferences.getBoolean("compra_noads",false);
        configFirst = preferences.getBoolean("config_first", false);
        keepScreenOn = preferences.getInt("power", 0);
        this.container = container;

        int mfragment_num = preferences.getInt("tfragment_size", 0);
        preferencesEditor.putString("tfragment_"+mfragment_num, this.getClass().getSimpleName().toString());
        mfragment_num = mfragment_num + 1;
        preferencesEditor.putInt("tfragment_size", mfragment_num);
        preferencesEditor.commit();

        if (noAds!=true) {
            rootView = inflater.inflate( R.layout.main_hinos, container, false);
        }else{
            rootView = inflater.inflate( R.layout.main_hinos_noads, container, false);
        }

        View myLayout = rootView.findViewById(R.id.linearLayout);
        context = this.getActivity();

        // The flag is set on the activity's window, so it lasts beyond this fragment.
        if (keepScreenOn==1){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Maps each hymnal code to its last id and menu title. For example, "cc" gives 581, so the
        // next button on id 581 wraps to 1.
        if (hymnCode.contentEquals("hc")){
            hymnCount = 640;
            hymnTitle = getString(R.string.hc_menu);
        }
        if (hymnCode.contentEquals("cc")){
            hymnCount = 581;
            hymnTitle = getString(R.string.cc_menu);
        }
        if (hymnCode.contentEquals("nc")){
            hymnCount = 400;
            hymnTitle = getString(R.string.nc_menu);
        }
        if (hymnCode.contentEquals("hcc")){
            hymnCount = 613;
            hymnTitle = getString(R.string.hcc_menu);
        }
        if (hymnCode.contentEquals("ccb")){
            hymnCount = 450;
            hymnTitle = getString(R.string.ccb_menu);
        }
        if (hymnCode.contentEquals("adv")){
            hymnCount = 610;
            hymnTitle = getString(R.string.adv_menu);
        }

        //Display Mode
        if (displayMode==1) {
            myLayout.setBackgroundColor(0xFF000000);
        }else{
            myLayout.setBackgroundColor(0xFFFFFFFF);
        }

        // Kept as a field so onDestroy can close it again.
        dbHelper = new BibleDatabaseHelper(getActivity());

        try {
            dbHelper.ensureDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            dbHelper.openDatabase();
        } catch(SQLException sqle) {
            throw sqle;
        }

        //iniciar valores na tela

        try {
            Cursor cursor;

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // hymnId is an Integer from preferences, so the quoted literal holds only digits. Each
            // matching row becomes one TextView.
            cursor = db.query(
                    hymnCode,
                    new String[] { "titulo", "id", "texto" },
                    "id = '"+ hymnId + "'",
                    null, null, null, null
            );

            TextView[] textView = new TextView[cursor.getCount()];
            textLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
            hymnText = "";
            for (int i=0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);

                textView[i] = new TextView(getActivity());
                // repair broken accented characters from the database
                textView[i].setText(cursor.getString(2).replace("\ufffd","\u00e0").replace("c\u0327","\u00e7"));
                // Each row's text is put in front of the earlier ones. With one row, hymnText is
                // just that text; with several, later rows come first.
                hymnText = (cursor.getString(2).replace("\ufffd","\u00e0").replace("c\u0327","\u00e7")) + hymnText;
                textView[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView[i].setTextSize(fontSize);

                if (displayMode==1) {
                    textView[i].setTextColor(0xFFFFFFFF);
                }else{
                    textView[i].setTextColor(0xFF000000);
                }

                textView[i].isFocusable();

                if (i == cursor.getCount()-1){
                    textView[i].setPadding(1,0,5,0);
                }else{
                    textView[i].setPadding(1,0,5,0);
                }

                // Ids run 0 to n-1 in row order.
                textView[i].setId(i);

                textLayout.addView(textView[i]);

            }

            // After the loop the cursor sits on the last row. If there were no rows, getString
            // throws, menuTitle stays null and the toolbar title is left unset.
            try {
                menuTitle = (cursor.getString(0).replace("\ufffd","\u00e0").replace("c\u0327","\u00e7"));
            }catch (Exception e){}

            // Any failure in the block skips these closes and leaves the layout without text,
            // because the outer catch is empty.
            cursor.close();
            dbHelper.close();

        }catch (Exception e){

        }

        if (noAds!=true) {
            //AdMob ********************************************************************************
            // Look up the AdView as a resource and load a request.
            adView = (AdView) rootView.findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            //***************************************************************************************
        }

        //FloatingActionButtons
        nextFab = (FloatingActionButton) rootView.findViewById(R.id.fabava);
        nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Integer.equals compares values, so id 581 in "cc" wraps to 1, while any other id
                // advances by one.
                if (hymnId.equals(hymnCount)) {
                    preferencesEditor.putInt("hinoid", 1);
                    preferencesEditor.commit();
                }else{
                    preferencesEditor.putInt("hinoid", hymnId+1);
                    preferencesEditor.commit();
                }

                backupManager.dataChanged();

                android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                // Create new fragment and transaction
                android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The current view is hidden, not removed, and the step goes on the back stack, so
                // Back returns to the previous hymn.
                transaction.hide(HymnViewFragment.this);
                transaction.add(HymnViewFragment.this.container.getId(), new HymnViewFragment());
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();

            }
        });
        nextFab.bringToFront();

        previousFab = (FloatingActionButton) rootView.findViewById(R.id.fabvol);
        previousFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comparing the Integer with the literal unboxes it, so id 1 wraps to hymnCount
                // (581 for "cc") and any other id goes down by one.
                if (hymnId==1){
                    preferencesEditor.putInt("hinoid", hymnCount);
                    preferencesEditor.commit();
                }else{
                    preferencesEditor.putInt("hinoid",hymnId-1);
                    preferencesEditor.commit();
                }
                backupManager.dataChanged();

                android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                // Create new fragment and transaction
                android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.hide(HymnViewFragment.this);
                transaction.add(HymnViewFragment.this.container.getId(), new HymnViewFragment());
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });
        previousFab.bringToFront();

        // The activity title is cleared because the hymn title is shown in the toolbar's action
        // view instead.
        this.getActivity().setTitle("");

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Null only when onCreate ran but onCreateView never did.
        if (dbHelper != null) dbHelper.close();

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {

        try {
            optionsMenu = menu;
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.hinario_menu, optionsMenu);

            // Get the menu item.
            hymnMenuItem = optionsMenu.findItem(R.id.hinario_hino);

            // If the hinario_hino item has no action view, this throws and the catch below skips
            // the title and icon tinting.
            TextView hymnMenuText = (TextView)MenuItemCompat.getActionView(hymnMenuItem).findViewById(R.id.hinariotit_mode_button);

            //change menu title
            //set title if not null
            if (menuTitle != null){
                // Tapping the title opens the list screen through titleClickListener.
                hymnMenuText.setText(menuTitle);
                hymnMenuText.setOnClickListener(titleClickListener);
            }

            //set icons on Menu Items to white
            if (ResourceHelper.isDarkMode(displayMode)) {
                for (int i = 0; i < menu.size(); i++) {
                    final Drawable drawable = menu.getItem(i).getIcon();
                    if (drawable != null) {
                        drawable.mutate();
                        // porter duff mode = SRC_ATOP
                        drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }


        }catch (Exception e){
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id){
            case R.id.hinario_pesquisa:
                android.support.v4.app.FragmentTransaction searchTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Hides this view and puts the search form over it, on the back stack, so Back
                // returns to the hymn.
                searchTransaction.hide(HymnViewFragment.this);
                searchTransaction.add(container.getId(), new HymnSearchFragment());
                searchTransaction.addToBackStack(null);
                searchTransaction.commit();
                return true;
            case R.id.hinario_share:
                // Gives the hymn text, a newline, then for example "<hymnal title> - <app name>".
                String textShare = hymnText +"\n"+hymnTitle+" - "+getString(R.string.app_name);

                shareText(textShare);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //goto list
            Log.v("Hinario", "Hino");
            // Writes hinotipo as 0, then opens HymnFragment over this view.
            preferencesEditor.putInt("hinotipo", 0);
            preferencesEditor.commit();

            backupManager.dataChanged();

            android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            // Create new fragment and transaction
            android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.hide(HymnViewFragment.this);
            transaction.add(container.getId(), new HymnFragment());
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();

        }
    };

    /**
     * Draws the text in black on white, using text size 30 and a wrap width of 540-56 = 484. The
     * bitmap is 504 wide and 20 taller than the layout. The text starts at (20, 10), so its right
     * edge reaches exactly 20 + 484 = 504.
     */
    public Bitmap renderTextBitmap(String text) {
        Log.i("Facebook", "Entrei no log do Facebook :"+text);

        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(30);

        StaticLayout mTextLayout;
        mTextLayout = new StaticLayout(text, mTextPaint,
                540-56, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);

        // Create bitmap and canvas to draw to
        Bitmap b = Bitmap.createBitmap(540-36, mTextLayout.getHeight()+20, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        // Draw background
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        c.drawPaint(paint);

        // Draw text
        c.save();
        c.translate(20, 10);
        mTextLayout.draw(c);
        c.restore();

        return b;
    }


    public void shareText(final String text) {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        // Lists every activity that accepts a text/plain send, then reverses the order before
        // showing it.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
        Collections.reverse(resInfo);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.share));
        final ActionListAdapter adapter = new ActionListAdapter(getActivity(), R.layout.list_action, resInfo.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                final ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(item);
                // The Facebook path starts ShareTask only when ShareDialog can show link content;
                // otherwise the tap does nothing.
                if(resolveInfo.activityInfo.packageName.contains("facebook")){
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareTask task = new ShareTask();
                        task.execute(
                                text);
                    }

                }else {
                    // An explicit component, so the chosen app receives the text directly with no
                    // second chooser.
                    Intent newIntent = new Intent(android.content.Intent.ACTION_SEND);
                    newIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    newIntent.setType("text/plain");
                    newIntent.putExtra(Intent.EXTRA_TEXT, text);
                    getActivity().startActivity(newIntent);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Renders the share image off the UI thread and shows the Facebook dialog with it once done.
     */
    class ShareTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;
        private SharePhotoContent content;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.share_dialog));
            progressDialog.setIndeterminate(false);
            // Not cancelable, so onPostExecute always dismisses it and then shows the share
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... text) {

                // The content field is written here on the background thread and read in
                // onPostExecute, which runs after doInBackground returns.
                Bitmap image = renderTextBitmap(text[0]);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(image)
                        .build();
                content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

            return "Done!";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            shareDialog.show(content);
        }
    }


    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from dialogs started by the share flow to the Facebook callback
        // manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Begins a transaction that hides every hymn view still shown, for a new screen put over them:
     * a hidden hymn view neither shows nor answers the toolbar's options.
     */
    static android.support.v4.app.FragmentTransaction hidingShownHymns(android.support.v4.app.FragmentManager manager) {
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment below : manager.getFragments()) {
            // instanceof is false for a null entry, so nulls in the fragment list are skipped.
            if (below instanceof HymnViewFragment && !below.isHidden()) transaction.hide(below);
        }
        return transaction;
    }
}
