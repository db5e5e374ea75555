/*
 * Builds a shareable picture of Bible verses. It reads one chapter from the database and lists its
 * verses as tappable rows, then composes the selected verses and a book/chapter/verse title over a
 * background. The background comes from a fixed list in a horizontal RecyclerView or from a camera
 * or gallery picture, which is downscaled and rotated to match its EXIF orientation. The
 * verseViews, verseTexts and highlighted arrays share the chapter query's row index, and the verse
 * click listener rebuilds the preview from them. The menu and the floating button render the
 * shareImage frame to a PNG for a share chooser, insert it into MediaStore, or copy the preview as
 * plain text.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.share;

import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nornera.android.core.util.StreamHelper;
import com.pelnevio.bibleoffline_pt_ra.android.data.ImageItem;
import com.pelnevio.bibleoffline_pt_ra.android.data.db.BibleDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ShareImageActivity extends AppCompatActivity
{

    private BackupManager backupManager;
    private List<ImageItem> backgroundList;
    ShareImageActivity.BackgroundAdapter adapter;
    RecyclerView recyclerView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Background picture behind the verse text. The adapter sets it to a list drawable and
     * onActivityResult sets it to a picked photo, and whichever runs last wins.
     */
    ImageView profileBgView;
    ImageView logoView;
    ImageButton insertImageButton;
    LinearLayout contentLayout;

    /**
     * Overlay layer that is made visible for photos and for list items whose third constructor
     * flag is true, and hidden for the other list items.
     */
    LinearLayout transparentLayout;
    /**
     * URI of the last gallery or camera result. It is the only value saved across recreation, in
     * onSaveInstanceState.
     */
    Uri pictureUri;
    Bitmap photo;

    /**
     * One entry per verse row, 1 when that row is selected and 0 otherwise. It is allocated in
     * showVerses, so the click listener depends on showVerses having run.
     */
    int[] highlighted;
    /**
     * Stored "modo" preference. Values of 1 or more switch the theme, and the value 1 alone picks
     * the other verse text color in showVerses.
     */
    Integer mode;
    Boolean purchasedNoAds;

    String book;
    String chapter;
    String verse;
    /**
     * "0" means single-verse mode. Any other value is split on ';', and the parse loop in
     * showVerses skips its first entry.
     */
    String verseSelection;
    String[] verseNames;
    String[] bookNames;
    String[] verseTexts;
    /**
     * Set to 1 while the one-time scroll to the starting verse waits for a layout pass, and
     * cleared to 0 after the first pass.
     */
    Integer scrollPending;
    String bibleVersion;

    BibleDatabaseHelper bibleDb;

    /**
     * Row x of the chapter query owns verseViews[x], verseTexts[x] and highlighted[x], and its
     * view id is also x.
     */
    TextView [] verseViews;
    TextView verseTextView;
    TextView titleView;

    NestedScrollView scrollView;
    /**
     * Row count of the chapter query. It bounds the loops in the click listener and in
     * toggleVerseAndUpdatePreview.
     */
    int verseCount;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Request code for the storage permission asked before saving. onRequestPermissionsResult
     * matches on it.
     */
    private int permissionRequestCode = 23;
    /**
     * Set by takePicture just before the request with code 107, and read back when that request's
     * results arrive.
     */
    private ArrayList<String> pendingPermissions;
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    /**
     * takePicture appends to this list on each call that lacks the camera permission and never
     * clears it. Repeated calls therefore leave duplicate names, which filterUngrantedPermissions
     * passes through.
     */
    private ArrayList<String> cameraPermissions = new ArrayList<>();


    /**
     * With the camera permission it opens the picker chooser with request code 200.
     * onActivityResult ignores the request code and checks only the result code. Without the
     * permission it only requests the missing permissions with code 107, and the grant handler
     * does not open the picker, so another call is needed afterwards.
     */
    public void takePicture(View view) {

        if (android.support.v4.content.ContextCompat.checkSelfPermission(ShareImageActivity.this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(createImageIntent(), 200);
        } else {

            cameraPermissions.add(android.Manifest.permission.CAMERA);
            cameraPermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);

            pendingPermissions = filterUngrantedPermissions(cameraPermissions);
            // requestPermissions exists only from API 23. Below that, hasPermission reports every
            // permission as granted, so the pending list is empty anyway.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pendingPermissions.size() > 0) {
                    requestPermissions(pendingPermissions.toArray(new
                            String[pendingPermissions.size()]), 107);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        // Preferences are read before setContentView so that setTheme takes effect before the
        // layout is inflated.
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        purchasedNoAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
        // Mode 0 keeps the theme from the manifest, and every other mode maps through
        // ResourceHelper.getThemeId.
        if (mode >= 1) {
            setTheme(ResourceHelper.getThemeId(mode, false));
        }


        setContentView(R.layout.activity_share_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (ResourceHelper.isDarkMode(mode)) {
            toolbar.setTitleTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        // Any exception from these calls, such as a null action bar, is ignored, and the activity
        // runs without the up button.
        try {
           getSupportActionBar().setDisplayHomeAsUpEnabled(true);
           getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });


        setTitle(getString(R.string.title_activity_share_image));

        recyclerView = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
        backgroundList = buildBackgroundList();
        // The adapter uses profileBgView, logoView and transparentLayout in its click handler.
        // Those fields are assigned later in this method, but always before any tap can reach the
        // handler.
        adapter = new ShareImageActivity.BackgroundAdapter(backgroundList,getApplication());
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(ShareImageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.setAdapter(adapter);

        profileBgView = (ImageView) findViewById(R.id.profileBg);
        insertImageButton = (ImageButton) findViewById(R.id.insertImagem);
        logoView = (ImageView) findViewById(R.id.logoshare);
        // Any other version keeps the logo drawable set in the layout.
        if (bibleVersion.contentEquals("kja")) {
            logoView.setImageResource(R.drawable.logokjanormal);
        } else if (bibleVersion.contentEquals("apostolica")) {
            logoView.setImageResource(R.drawable.logoshareapostolica);
        }
        transparentLayout = (LinearLayout) findViewById(R.id.tltransparente);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        verseTextView = (TextView) findViewById(R.id.textoprincipal);
        titleView = (TextView) findViewById(R.id.textotitulo);
        bookNames = ResourceHelper.getBookNames(bibleVersion, this);
        scrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
        scrollPending = 0;

        // Without extras no chapter is loaded, so no verse rows exist and the preview keeps the
        // layout's contents.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {

            // Defaults apply only when a key is missing. The values are used as given as the
            // query's selection arguments.
            book = extras .getString("livrod", "01O");
            chapter = extras.getString("capd", "01");
            verse = extras.getString("verd","01");
            // A missing selection falls back to single-verse mode.
            verseSelection = extras.getString("sver");
            if (verseSelection == null)
                verseSelection = "0";

            showVerses(book, chapter, verse, verseSelection);

        }

    }

    /**
     * Merges every camera app and every ACTION_GET_CONTENT image picker into one chooser. Each
     * camera intent is told to write into the FileProvider file. The chooser's main intent is the
     * DocumentsActivity entry if one exists, otherwise the last collected intent. If neither query
     * finds an activity, the list is empty and get(size - 1) throws IndexOutOfBoundsException.
     */
    public Intent createImageIntent() {
        // Besides returning the URI, buildPictureUri stores it in cacheUri, which onActivityResult
        // falls back to.
        Uri outputFileUri = buildPictureUri();
        List<Intent> cameraIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Log.v("CAMERALOG", "" + outputFileUri);
            if (outputFileUri != null) {
                // Each camera package is granted read and write access on the output URI directly,
                // in addition to the intent flags, so it can write the captured picture there.
                getApplicationContext().grantUriPermission(res.activityInfo.packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            cameraIntents.add(intent);
        }
        // Gallery pickers only need read access, and they return their choice as the result's data
        // URI instead of writing to a file.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntents.add(intent);
        }
        Intent mainIntent = cameraIntents.get(cameraIntents.size() - 1);
        for (Intent intent : cameraIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // The main intent is removed so it does not show up a second time among the extra chooser
        // entries.
        cameraIntents.remove(mainIntent);
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        // The remaining intents appear as extra choices beside the main one.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        return chooserIntent;
    }

    /**
     * Last URI built by buildPictureUri. resolveImageUri rebuilds it for camera results, and it
     * always names the same fixed file.
     */
    private Uri cacheUri;

    /**
     * Returns null when there is no external cache directory or when any step throws, because the
     * exception is swallowed. The check uses the cache directory, while the file itself lives
     * under getExternalFilesDir(null). The authority string must match a FileProvider declared for
     * the app, or getUriForFile throws and the result stays null.
     */
    private Uri buildPictureUri() {
        File cacheDir = getExternalCacheDir();
        Uri outputFileUri = null;
        if (cacheDir != null) {
            try {
                File tempImageFile = createImageFile();
                outputFileUri = FileProvider.getUriForFile(ShareImageActivity.this, "com.pelnevio.bibleoffline_pt_ra.paid.provider",
                        tempImageFile);
            } catch (Exception e) {

            }
        }
        Log.v("CAMERALOG", "" + outputFileUri);
        cacheUri = outputFileUri;
        return outputFileUri;
    }

    /**
     * The result is a new bitmap. With a 90 or 270 degree angle its width and height are swapped,
     * for example 750x1000 becomes 1000x750. Filtering is on, for a smoother result.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Every call returns the same IMG_BIBLE.jpg path, so each capture overwrites the previous one.
     * It returns null when the directory cannot be created or the check throws.
     */
    private File createImageFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File mediaStorageDir = new File(getExternalFilesDir(null),
                "");
        try {
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("CAMERALOG", "failed to create directory");
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_BIBLE.jpg");
    }

    /**
     * Scales the image so its longer side fits the display width; the display height is never used
     * as a limit. A first bounds-only decode reads the size, then decodeSampledBitmap does the
     * real decode. Example: a 1080-pixel-wide display and a 3000x4000 photo give scale 1080/4000 =
     * 0.27 and a target of 810x1080. The sample size is then min(round(3.70), round(3.70)) = 4, so
     * the decoded bitmap is 750x1000.
     */
    Bitmap loadScaledBitmap(Uri fileUri) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ShareImageActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in, and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        StreamHelper.close(input);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // The scale stays 1 when the longer side already fits the display width, so smaller images
        // are never enlarged.
        float resizeScale = 1f;

        try {
            input = getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        if (imageWidth < imageHeight) {
            if (imageHeight > width) {
                resizeScale = (width * 1.0f) / (imageHeight * 1.0f);
            }
        } else {
            if (imageWidth > width) {
                resizeScale = (width * 1.0f) / (imageWidth * 1.0f);
            }
        }

        // The compound assignment truncates the float product back to int, for example 3000 * 0.27
        // gives 810.
        imageWidth *= resizeScale;
        imageHeight *= resizeScale;
        StreamHelper.close(input);
        return decodeSampledBitmap(this, fileUri, imageWidth, imageHeight);
    }

    /**
     * Opens the content stream twice, because each stream can only be read once. The first pass
     * reads the dimensions for calculateInSampleSize, and the second decodes with that sample
     * size. It returns whatever decodeStream returns, which is null when the data cannot be
     * decoded.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri fileUri,
                                             int imageWidth, int imageHeight) {

        InputStream input = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            input = context.getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.decodeStream(input, null, options);
        StreamHelper.close(input);
        options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
        options.inJustDecodeBounds = false;

        try {
            input = context.getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        StreamHelper.close(input);
        return bitmap;
    }

    /**
     * Divides each dimension by its target and rounds to the nearest integer, then keeps the
     * smaller of the two ratios, so neither side shrinks far below its target. Example: 3000x4000
     * against 810x1080 gives 4. The decoder treats values below 1 as 1 and rounds other values
     * down to a power of two.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both targets keeps a sample size of 1, and so does one whose
        // bounds decode failed and left both sizes at 0.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
        }
        return inSampleSize;
    }

    /**
     * Handles every RESULT_OK result as a picked picture, whatever the request code. Each
     * resolveImageUri call in a camera case rebuilds the fixed file's URI and rewrites cacheUri.
     * The else branch, which uses cacheUri without EXIF rotation, runs only when resolveImageUri
     * returns null. Any failure while loading is printed and leaves the current background
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        Log.v("CAMERALOG", resultCode + " " + "-1");
        if (resultCode == RESULT_OK) {
            Log.v("CAMERALOG", resolveImageUri(returnedIntent) + " ");
            if (resolveImageUri(returnedIntent) != null) {
                pictureUri = resolveImageUri(returnedIntent);
                Log.v("CAMERALOG", pictureUri + " ");
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    // The scaled bitmap comes from loadScaledBitmap. The EXIF tag is read from a
                    // separate stream below, because the decode passes closed theirs.
                    photo = loadScaledBitmap(pictureUri);
                    InputStream inputs = ShareImageActivity.this.getContentResolver().openInputStream(pictureUri);

                    android.support.media.ExifInterface ei;
                    try {
                        ei = new android.support.media.ExifInterface(inputs);
                    } finally {
                        StreamHelper.close(inputs);
                    }
                    // A missing tag yields 0, which falls to the default branch, so the bitmap is
                    // shown unrotated.
                    int orientation = ei.getAttributeInt("Orientation", 0);

                    // EXIF orientation codes: 6 = 90, 3 = 180, 8 = 270 degrees
                    Bitmap rotatedBitmap;
                    switch (orientation) {
                        case 6:
                            rotatedBitmap = rotateBitmap(photo, 90);
                            break;
                        case 3:
                            rotatedBitmap = rotateBitmap(photo, 180);
                            break;
                        case 8:
                            rotatedBitmap = rotateBitmap(photo, 270);
                            break;
                        case 1:
                        default:
                            rotatedBitmap = photo;
                    }

                    profileBgView.setImageBitmap(rotatedBitmap);
                    // A photo background uses the same logo drawables that the adapter uses for
                    // list items whose text id is "0", followed by the same per-version overrides.
                    logoView.setImageResource(R.drawable.logoshareimagebranco);
                    if (bibleVersion.contentEquals("kja")) {
                        logoView.setImageResource(R.drawable.logokjabranco);
                    } else if (bibleVersion.contentEquals("apostolica")) {
                        logoView.setImageResource(R.drawable.logoshareapostolicabranco);
                    }
                    transparentLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached only when resolveImageUri returned null. It loads the fixed camera file
                // through the URI from the last buildPictureUri call, which may itself be null.
                try {
                    photo = loadScaledBitmap(cacheUri);
                    profileBgView.setImageBitmap(photo);
                    logoView.setImageResource(R.drawable.logoshareimagebranco);
                    if (bibleVersion.contentEquals("kja")) {
                        logoView.setImageResource(R.drawable.logokjabranco);
                    } else if (bibleVersion.contentEquals("apostolica")) {
                        logoView.setImageResource(R.drawable.logoshareapostolicabranco);
                    }
                    transparentLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null intent or one carrying the capture action is treated as a camera result, since the
     * camera wrote into the EXTRA_OUTPUT file and that file's URI is rebuilt. Any other result
     * returns its data URI, which can be null.
     */
    public Uri resolveImageUri(Intent requestIntent) {
        String action = null;
        final boolean isCamera = requestIntent == null
                || ((action = requestIntent.getAction()) != null
                && action.equals(MediaStore.ACTION_IMAGE_CAPTURE));
        return isCamera ? buildPictureUri() : requestIntent.getData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the picked URI survives recreation. The verse list and highlights are rebuilt from
        // the launch intent in onCreate, and the displayed photo is not restored.
        outState.putParcelable("pic_uri", pictureUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pictureUri = savedInstanceState.getParcelable("pic_uri");
    }


    /**
     * Filters out permissions from the argument that are already granted.
     * @param permissions - permissions to be checked
     * @return list of permissions not already granted
     */
    private ArrayList<String> filterUngrantedPermissions(ArrayList<String> permissions) {
        // The returned list keeps the input order and any duplicates.
        ArrayList<String> ungrantedPermissions = new ArrayList<>();
        for (String perm : permissions) {
            if (!hasPermission(perm)) {
                ungrantedPermissions.add(perm);
            }
        }
        return ungrantedPermissions;
    }

    /**
     * Checks if a permission is granted
     * @param permission - permission to be checked
     * @return boolean indicating if permission is granted
     */
    private boolean hasPermission(String permission) {
        // Both version checks test the same threshold, API 23. Below it every permission counts as
        // granted.
        if (needsRuntimePermissions()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }
    /**
     * Displays a dialog with OK and Cancel buttons that explains the reason for permission usage.
     * @param message - message to be displayed inside the dialog
     * @param onClickListener - listener to be attached to the OK button of the dialog
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
         // Cancel only dismisses the dialog, and only OK runs the supplied listener.
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Loads every row of the given book and chapter and adds one tappable TextView per row to
     * contentLayout. It then fills the preview, in single-verse mode or from the selection list,
     * highlights the starting verse and schedules a scroll to it. Row index x is treated as verse
     * number x + 1 throughout, since the verse argument minus one indexes the arrays.
     */
    public void showVerses(String book, String chapter, String verse, String verseSelection) {
        bibleDb = new BibleDatabaseHelper(this);
        verseNames = ResourceHelper.getBookNames(bibleVersion, this);

        try {
            bibleDb.ensureDatabase();
        } catch (IOException ioe) {
            // Error is not an Exception, so no catch in this class handles it and the activity
            // ends.
            throw new Error("Unable to create database");
        }

        try {
            bibleDb.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        Cursor cursor = null;
        try
        {
            String[] colunas = new String[]{"livro", "capitulo", "versiculo", "texto"};
            SQLiteDatabase db = bibleDb.getWritableDatabase();
            // The query has no ORDER BY, so the row order is whatever the table returns. The code
            // relies on that order matching the verse numbers.
            cursor = db.query("bible", colunas, "livro = ? and capitulo = ?", new String[]{book, chapter}, null, null, null);

            verseCount = cursor.getCount();
            verseViews = new TextView[cursor.getCount()];
            verseTexts = new String[cursor.getCount()];
            highlighted = new int[cursor.getCount()];
            for(int x = 0; x < cursor.getCount(); x++){

                cursor.moveToPosition(x);
                verseViews[x] = new TextView(this);
                // The row shows the verse number in bold before the text. The text has <i> tags
                // and "{~}" removed and U+FFFD replaced with "à". The regex keeps the <n> and </n>
                // tags but empties everything between them.
                verseViews[x].setText(Html.fromHtml("<b>" + cursor.getString(2) + ".</b> "
                        + cursor.getString(3).replace("<i>","").replace("</i>","")
                        .replace("\uFFFD","à")
                        .replace("{~}","")
                        .replaceAll("(?<=<n>).*?(?=</n>)","")));


                // The same cleanup without the number prefix. The HTML is kept raw here so the
                // preview can pass it through Html.fromHtml later.
                verseTexts[x] = cursor.getString(3)
                        .replace("\uFFFD","à")
                        .replace("{~}","")
                        .replaceAll("(?<=<n>).*?(?=</n>)","")
                        .replace("<i>","")
                        .replace("</i>","");

                verseViews[x].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    verseViews[x].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                verseViews[x].setTextSize(14);

                // Mode 1 uses one text color and every other mode, 0 included, uses the second.
                if(mode == 1){
                    verseViews[x].setTextColor(-1);
                }else{
                    verseViews[x].setTextColor(-16777216);
                }
                verseViews[x].isFocusable();
                verseViews[x].setOnClickListener(verseClickListener);

                // The last row gets the large bottom padding and the first row the top padding.
                // The last-row test comes first, so a one-verse chapter gets only the bottom
                // padding.
                if (x == (cursor.getCount()-1))
                    verseViews[x].setPadding(3, 0, 5, 250);
                else if (x == 0)
                    verseViews[x].setPadding(3, 80, 5, 5);
                else
                    verseViews[x].setPadding(3, 0, 5, 5);

                // The view id is the row index, which the click listener and
                // toggleVerseAndUpdatePreview use to index highlighted[].
                verseViews[x].setId(x);
                contentLayout.addView(verseViews[x]);
            }

            // For an empty chapter the cursor has no row 0, so getString throws. The catch below
            // prints it, no verse rows are added, and the preview stays unchanged.
            cursor.moveToPosition(0);
            this.book = cursor.getString(0);
            // Closed here on the normal path, so the finally block closes the cursor and database
            // only when an exception left them open.
            cursor.close();
            bibleDb.close();

            Log.v("CAMERALOG", verseSelection);
            // For example verse "05" gives index 4. A verse past the chapter's row count throws
            // when it is used below, which skips the highlight and the scroll.
            final Integer selectedIndex = (Integer.parseInt(verse) - 1);
            // The book parameter shadows the field that was just set from row 0, and the parameter
            // is the one passed to getBookIndex.
            final String bkName = bookNames[ResourceHelper.getBookIndex(book)];
            if (verseSelection.contentEquals("0")) {
                verseTextView.setText(Html.fromHtml(verseTexts[selectedIndex]));
                titleView.setText(String.format("%s %s:%s",
                        bkName, chapter, verse));
            } else {
                // The entries are handled in the order given, and a range can only grow when each
                // entry is one more than the previous. With a single entry the loop never runs,
                // leaving empty text and a title ending in ":".
                String [] selectionArray = verseSelection.split(";");
                String printableText = "";
                String printableTitle = bkName + " "
                        + chapter + ":";

                Boolean printFirst = true;
                int lastVerse = 0;
                int verseLoopMax = 8;

                // Only indices 1 to 7 are read, so at most seven listed verses reach the preview.
                // A list of 10 entries still stops after entry 7.
                if (selectionArray.length <= 8) {
                    verseLoopMax = selectionArray.length;
                }

                for (int t = 1; t < verseLoopMax; t++){
                    // A non-numeric entry or a verse beyond the chapter throws. The outer catch
                    // then ends the method before the starting verse is highlighted.
                    int verseGet = Integer.valueOf(selectionArray[t]) - 1;
                    verseViews[verseGet].setBackgroundColor(Color.LTGRAY);
                    highlighted[verseGet] = 1;
                    // Texts are joined here without a separator, while toggleVerseAndUpdatePreview
                    // puts a space before each text.
                    printableText += verseTexts[verseGet];
                    if (printFirst) {
                        printableTitle += (verseGet+1);
                        printFirst = false;
                    } else {
                        // Title trace for entries 3, 4, 5, 9 in chapter 2: "Book 2:3", then "Book
                        // 2:3-4". Next the last '-' piece "4" equals the previous verse number, so
                        // it is replaced, giving "Book 2:3-5". Finally 9 is not consecutive, so it
                        // gives "Book 2:3-5,9".
                        if (verseGet == (lastVerse +1)) {
                            String[] separateTitle = printableTitle.split("-");
                            String lastTitleVerse = separateTitle[separateTitle.length - 1];
                            String previousSum = String.valueOf(lastVerse + 1);
                            Log.v("CAMERALOG", lastTitleVerse + " " + previousSum);

                            // The last '-' piece equals the previous verse number only when the
                            // title already ends in an open range. In that case the range end is
                            // replaced instead of a second dash being added.
                            if (lastTitleVerse.contentEquals(previousSum)) {
                                printableTitle = printableTitle.substring(0, printableTitle.length() - previousSum.length())
                                        + (verseGet+1);
                            } else {
                                printableTitle += "-" + (verseGet + 1);
                            }
                        } else {
                            printableTitle += "," + (verseGet + 1);
                        }
                    }

                    Log.v("CAMERALOG", printableTitle);
                    lastVerse = verseGet;
                }

                verseTextView.setText(Html.fromHtml(printableText));
                titleView.setText(printableTitle);

            }
            // The starting verse is highlighted in both modes. In selection mode its text reaches
            // the preview only if it is also listed.
            verseViews[selectedIndex].setBackgroundColor(Color.LTGRAY);
            highlighted[selectedIndex] = 1;
            scrollPending = 1;
            // The listener is never removed and fires on every later layout pass, so scrollPending
            // limits the scroll to the first pass.
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    Log.v("CAMERALOG", scrollPending.toString());
                    if (scrollPending == 1) {
                        int[] location = new int[2];
                        int[] loc2 = new int[2];
                        verseViews[selectedIndex].getLocationOnScreen(location);
                        scrollView.getLocationOnScreen(loc2);
                        Log.v("CAMERALOG", location[1] + " " + loc2[1]);
                        // The offset is the verse's screen Y minus the scroll view's screen Y. For
                        // example 1400 - 200 scrolls to 1200, which equals the content offset
                        // while the view is still unscrolled.
                        scrollView.scrollTo(0, location[1] - loc2[1]);
                    }


                    scrollPending = 0;

                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The cursor is null when a step before the query threw, and it is still open when the
            // loop threw. In both cases the database is closed here, and after a normal run
            // nothing is done.
            if (cursor == null || !cursor.isClosed()) {
                if (cursor != null)
                    cursor.close();
                bibleDb.close();
            }
        }
    }

    /**
     * Counts the current selections before acting. Below seven, any tap toggles its row. At seven
     * or more, tapping a selected row still deselects it, but tapping an unselected row only shows
     * the limit message. As a result, taps never raise the count past seven. Every exception here
     * is silently ignored.
     */
    private View.OnClickListener verseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try
            {
                int selected = 0;
                for (int x = 0; x < verseCount; x++){
                  if (highlighted[x] == 1)
                      selected ++;
                }
                if (selected < 7) {
                    toggleVerseAndUpdatePreview(view);
                } else {
                    // The view id is the row index set in showVerses, so it indexes highlighted
                    // directly.
                    if (highlighted[view.getId()] == 0) {
                        Snackbar.make(coordinatorLayout, getString(R.string.shareimagemax), Snackbar.LENGTH_LONG).show();
                        highlighted[view.getId()] = 0;
                        ((TextView)view).setBackgroundDrawable(null);
                    } else {
                        toggleVerseAndUpdatePreview(view);
                    }
                }
                for (int x = 0; x < verseCount; x++){ }

            } catch(Exception e){

            }
        }
    };

    /**
     * Flips the tapped row's highlight, then rebuilds the preview text and title from all
     * highlighted rows in ascending row order. Consecutive verses merge into ranges the same way
     * as in showVerses. Example: selecting verses 1, 2, 3 and 5 gives "Book 1:1-3,5". With nothing
     * selected it shows the empty-selection string and clears the title.
     */
    public void toggleVerseAndUpdatePreview(View view) {

        String printableText = "";
        String printableTitle = bookNames[ResourceHelper.getBookIndex(book)] + " "
                + chapter + ":";

        Boolean printFirst = true;
        int lastVerse = 0;
        for (int cb = 0; cb < verseCount; cb++){

            // Ids equal row indices, so this matches only row cb of the tapped view.
            if (verseViews[cb].getId() == view.getId()) {
                if (highlighted[cb] == 1) {
                    ((TextView)view).setBackgroundDrawable(null);
                    highlighted[cb] = 0;
                } else {
                    highlighted[cb] = 1;
                    ((TextView)view).setBackgroundColor(Color.LTGRAY);
                }
            }
            if (highlighted[cb] == 1) {
                // Each text gets a leading space. The whole string is parsed as HTML below, so the
                // raw markup kept in verseTexts is rendered.
                printableText += " " + verseTexts[cb];
                if (printFirst) {
                    printableTitle += (cb+1);
                    printFirst = false;
                    // Setting lastVerse on the first hit lets the next row be compared with the
                    // first selected verse.
                    lastVerse = cb;
                } else {
                    if (cb == lastVerse +1) {
                        String[] separateTitle = printableTitle.split("-");
                        String lastTitleVerse = separateTitle[separateTitle.length - 1];
                        String previousSum = String.valueOf(lastVerse +1);
                        Log.v("CAMERALOG", lastTitleVerse + " " + previousSum);

                        if (lastTitleVerse.contentEquals(previousSum)) {
                           printableTitle = printableTitle.substring(0, printableTitle.length() - previousSum.length())
                                   + (cb+1);
                        } else {
                            printableTitle += "-" + (cb+1);
                        }
                    } else {
                        printableTitle += "," + (cb+1);
                    }
                    lastVerse = cb;
                }
            }
        }
        // The title is cleared as well, so no "Book chapter:" remains with nothing after it.
        if (printableText.contentEquals("")) {
            printableText = getString(R.string.shareimageempty);
            printableTitle = "";
        }
        verseTextView.setText(Html.fromHtml(printableText));
        titleView.setText(printableTitle);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Forces the shareImage frame to its first child's size and captures it through the drawing
     * cache. It writes the capture as toshare.png in the external cache, overwriting the previous
     * file, and offers it through a share chooser with read permission on the FileProvider URI.
     * Any failure is only printed, and the user sees nothing.
     */
    protected void shareImage() {
        try {
            View v = findViewById(R.id.shareImage);
            v.setDrawingCacheEnabled(true);
            FrameLayout layout = (FrameLayout) findViewById(R.id.shareImage);

            int myLayoutHeight = layout.getChildAt(0).getHeight();

            // Laying the frame out at its child's width and height makes the captured bitmap
            // exactly the size of the visible card.
            v.layout(0, 0, layout.getChildAt(0).getWidth(), myLayoutHeight);
            v.buildDrawingCache(true);

            // The cache is copied because disabling it on the next line releases the cache bitmap.
            Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            File mFolder = new File(getApplicationContext().getExternalCacheDir(), "toshare.png");

            // This authority is built from the package name, while buildPictureUri uses a fixed
            // string, so both must name the FileProvider the app declares.
            final Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider",
                    mFolder);

            FileOutputStream outputStream = new FileOutputStream(mFolder); ;
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_share_image, menu);

        // In dark mode each icon is tinted with R.color.white. mutate() is called first so that
        // the tint does not change other users of the same drawable.
        if (ResourceHelper.isDarkMode(mode)) {
            for (int i=0; i < menu.size(); i ++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if(drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    private boolean hasStoragePermission() {
        return (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermission() {
        android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The answer arrives in onRequestPermissionsResult under permissionRequestCode. That
        // handler only shows a message, so the save has to be chosen again.
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
    }

    /**
     * Handles two requests. The storage request reports only its first result in a snackbar. The
     * camera request with code 107 collects what is still denied and, when the system advises a
     * rationale for the first denied permission, offers a dialog that asks again. When everything
     * is granted, nothing else happens and the picker is not opened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(coordinatorLayout, R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(coordinatorLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 107){
            // deniedPermissions is only ever appended to, so it keeps names from earlier rounds,
            // and the re-request in the dialog includes them.
            for (String perm : pendingPermissions) {
                if (hasPermission(perm)) {
                    continue;
                }
                deniedPermissions.add(perm);
            }

            if (deniedPermissions.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                    showPermissionDialog("These permissions are mandatory for the application. Please allow access.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(deniedPermissions.toArray(new
                                                String[deniedPermissions.size()]), 107);
                                    }
                                }
                            }

                    );
                    return;
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // Saving is gated on READ_EXTERNAL_STORAGE, and without it the permission is
                // requested and nothing is saved this time.
                if(hasStoragePermission()) {
                    saveImage();
                } else {
                    requestStoragePermission();
                }
                return true;
            case R.id.copy:
                copyToClipboard();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Captures the card the same way as shareImage and inserts the bitmap into MediaStore, using
     * the current title as its title and the app name as its description. insertImage returns null
     * on failure, which picks the failure message.
     */
    protected void saveImage() {
        View v1 = findViewById(R.id.shareImage);
        v1.setDrawingCacheEnabled(true);

        FrameLayout layout = (FrameLayout) findViewById(R.id.shareImage);

        int myLayoutHeight = layout.getChildAt(0).getHeight();

        v1.layout(0, 0, layout.getChildAt(0).getWidth(), myLayoutHeight);
        v1.buildDrawingCache(true);

        // The cache bitmap is used directly without a copy, because insertImage finishes before
        // destroyDrawingCache frees it.
        Bitmap bmp = v1.getDrawingCache();
        String savedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bmp,
                titleView.getText().toString(), getString(R.string.app_name));
        if (savedUrl != null) {
            Snackbar.make(coordinatorLayout, "Imagem salva", Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(coordinatorLayout, "Falha ao salvar imagem", Snackbar.LENGTH_LONG).show();
        }
        v1.destroyDrawingCache();
    }

    protected void copyToClipboard() {
        // Concatenation converts the styled preview and title to plain strings, so bold and other
        // spans are lost.
        String plainText = verseTextView.getText()
                + "\n" + titleView.getText()
                + "\n" + getString(R.string.app_name);
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(plainText);
        Snackbar.make(coordinatorLayout, getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Defines the background strip in display order. bindBackground shows the second value as the
     * item label. "0" selects the logo variants also used for photos, and any other value, used
     * only by the first item, selects the plain ones. The third value shows or hides
     * transparentLayout.
     */
    public List<ImageItem> buildBackgroundList() {
        List<ImageItem> data = new ArrayList<>();

        data.add(new ImageItem(R.color.white,   "1", false));
        data.add(new ImageItem(R.color.black, "0", false));
        data.add(new ImageItem(R.drawable.degrade_bgrey,   "0", false));
        data.add(new ImageItem(R.drawable.degrade_blue, "0", false));
        data.add(new ImageItem(R.drawable.degrade_brown,   "0", false));
        data.add(new ImageItem(R.drawable.degrade_cyan, "0", false));
        data.add(new ImageItem(R.drawable.degrade_default,   "0", false));
        data.add(new ImageItem(R.drawable.degrade_dpurple, "0", false));
        data.add(new ImageItem(R.drawable.degrade_green,   "0", false));
        data.add(new ImageItem(R.drawable.degrade_indigo, "0", false));
        data.add(new ImageItem(R.drawable.degrade_lblue,   "0", false));
        data.add(new ImageItem(R.drawable.degrade_orange, "0", false));
        data.add(new ImageItem(R.drawable.degrade_pink,   "0", false));
        data.add(new ImageItem(R.drawable.degrade_purple, "0", false));
        data.add(new ImageItem(R.drawable.degrade_red,   "0", false));
        data.add(new ImageItem(R.drawable.degrade_teal,   "0", false));
        data.add(new ImageItem(R.drawable.tempimage02,   "0", true));
        data.add(new ImageItem(R.drawable.tempimage03,   "0", true));
        data.add(new ImageItem(R.drawable.ic_user_background,   "0", true));
        data.add(new ImageItem(R.drawable.share01,   "0", true));
        data.add(new ImageItem(R.drawable.share02,   "0", true));
        data.add(new ImageItem(R.drawable.share03,   "0", true));
        data.add(new ImageItem(R.drawable.share04,   "0", true));
        data.add(new ImageItem(R.drawable.share05,   "0", true));
        data.add(new ImageItem(R.drawable.share06,   "0", true));
        data.add(new ImageItem(R.drawable.share07,   "0", true));
        data.add(new ImageItem(R.drawable.share08,   "0", true));
        data.add(new ImageItem(R.drawable.share09,   "0", true));
        data.add(new ImageItem(R.drawable.share10,   "0", true));
        data.add(new ImageItem(R.drawable.share11,   "0", true));
        data.add(new ImageItem(R.drawable.share12,   "0", true));
        data.add(new ImageItem(R.drawable.share13,   "0", true));
        data.add(new ImageItem(R.drawable.share14,   "0", true));
        data.add(new ImageItem(R.drawable.share15,   "0", true));
        data.add(new ImageItem(R.drawable.share16,   "0", true));
        data.add(new ImageItem(R.drawable.share17,   "0", true));
        data.add(new ImageItem(R.drawable.share18,   "0", true));
        data.add(new ImageItem(R.drawable.share19,   "0", true));
        data.add(new ImageItem(R.drawable.share20,   "0", true));
        data.add(new ImageItem(R.drawable.share21,   "0", true));
        data.add(new ImageItem(R.drawable.all365day,   "0", true));
        data.add(new ImageItem(R.drawable.default01,   "0", true));
        data.add(new ImageItem(R.drawable.easter7day,   "0", true));
        data.add(new ImageItem(R.drawable.famouspsalms,   "0", true));
        data.add(new ImageItem(R.drawable.greatmiracles,   "0", true));
        data.add(new ImageItem(R.drawable.mt28day,   "0", true));
        data.add(new ImageItem(R.drawable.nt90day,   "0", true));
        data.add(new ImageItem(R.drawable.strongwomen,   "0", true));
        data.add(new ImageItem(R.drawable.thegospels,   "0", true));
        return data;
    }

    /**
     * An inner class, so its click handler can reach the activity's logoView, profileBgView,
     * transparentLayout and bibleVersion directly.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter<ShareImageActivity.BackgroundAdapter.BackgroundViewHolder> {


        /**
         * The empty list is replaced in the constructor by the list it is given.
         */
        List<ImageItem> items = Collections.emptyList();
        Context context;

        @Override
        public void onBindViewHolder(BackgroundViewHolder holder, int position) {
            bindBackground(holder, position);
        }

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public BackgroundAdapter(List<ImageItem> gridIcons, Context context) {
            items = gridIcons;
            this.context = context;
        }

        public ShareImageActivity.BackgroundAdapter.BackgroundViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_menu, parent, false);
            return new ShareImageActivity.BackgroundAdapter.BackgroundViewHolder(view);
        }

        /**
         * The click handler captures the position at bind time. This holds because the list is
         * built once in onCreate and not changed afterwards in this class.
         */
        public void bindBackground (ShareImageActivity.BackgroundAdapter.BackgroundViewHolder holder, final int position) {

            holder.imageView.setImageResource(items.get(position).imageId);
            holder.textView.setText(items.get(position).txt);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String txtId = items.get(position).txt.toString();
                    Boolean transId = items.get(position).transId;

                    // Sets the generic logo first, then overrides it for the kja and apostolica
                    // versions, the same pattern used in onCreate and onActivityResult.
                    if (txtId.contentEquals("0")) {
                        logoView.setImageResource(R.drawable.logoshareimagebranco);
                        if (bibleVersion.contentEquals("kja")) {
                            logoView.setImageResource(R.drawable.logokjabranco);
                        } else if (bibleVersion.contentEquals("apostolica")) {
                            logoView.setImageResource(R.drawable.logoshareapostolicabranco);
                        }
                    } else {
                        logoView.setImageResource(R.drawable.logoshareimage);
                        if (bibleVersion.contentEquals("kja")) {
                            logoView.setImageResource(R.drawable.logokjanormal);
                        } else if (bibleVersion.contentEquals("apostolica")) {
                            logoView.setImageResource(R.drawable.logoshareapostolica);
                        }
                    }

                    if (transId){
                        transparentLayout.setVisibility(View.VISIBLE);
                    } else {
                        transparentLayout.setVisibility(View.INVISIBLE);
                    }

                    // Replacing the background removes any picked photo from the view, although
                    // the photo field keeps its bitmap.
                    profileBgView.setImageResource(items.get(position).imageId);
                }

            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the image and label views once per inflated row, so binding does not search the
         * view tree again.
         */
        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            ImageView   imageView;
            TextView    textView;

            public BackgroundViewHolder (View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageview);
                textView  = (TextView)  itemView.findViewById(R.id.txtview);
            }
        }
    }

}
