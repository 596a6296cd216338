/*
 * Hosts a dress-up screen that lets the user add pieces from four categories to a PumpkinView and
 * share the result. On creation it finds numbered drawable resources for each category and stores
 * their ids in static lists. It then wires the buttons and scales the toolbar icons to the button
 * height. A category button records its type in the static currentType and starts choose_book, but
 * only when that category has at least one drawable. Sharing renders the view's pieces into a
 * bitmap, writes a PNG under the app's external files directory and hands it to a share chooser
 * through a FileProvider URI. PumpkinView reads the static icons, sizes, metrics, lists and
 * buttonHolder, so onCreate must set them before the first layout pass.
 */
package com.bradezo.gamespack.pumpkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import b3.DisplayHelper;
import b3.MenuSettings;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.choose_book;

import f3.DrawableIds;
import f3.GameSettings;
import f3.LayoutIds;
import f3.StringIds;
import f3.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

@SuppressWarnings("FieldCanBeLocal")
public class PumpkinMain extends Activity {

    /**
     * Category of a piece: PumpkinView.addItem switches on currentType to pick the id list to
     * index, and a selected piece writes its own type back into currentType.
     */
    public enum BookType {
        pumpkin,
        rot,
        nos,
        glaza,
    }
    // Drawable & image section
    public static Bitmap resizeHandleBitmap, toolbarIcon1, toolbarIcon2, toolbarIcon3, toolbarIcon4;
    /**
     * Raw ThreadLocals, so a value is seen only on the thread that set it (the UI thread, from
     * onCreate), and readers in PumpkinView must cast what they get.
     */
    public static final ThreadLocal buttonHolder = new ThreadLocal();
    public static final ThreadLocal viewHolder = new ThreadLocal();

    public PumpkinView pumpkinView;
    public Button pumpkinButton;
    public Button shareButton;

    // Misc section
    static Bitmap snapshot;
    /**
     * Path of the last PNG written, or null after an IOException, which tells shareImage to stop.
     */
    public static String savedImagePath;
    /**
     * Placeholder until initViews replaces it with the button's layout height; PumpkinView uses it
     * as the toolbar slot width and the resize-handle hit size.
     */
    public static int iconSize = 64;
    static Random random;
    public static BookType currentType;
    /**
     * Value returned by Start.setupBannerAd; PumpkinView treats zero as a cue to raise the toolbar
     * row by two icon heights instead of one.
     */
    public static int bannerHeight;
    public static String admobPrefix = "ADMOB::";
    /**
     * Blocks a second share while the chooser is open; onResume clears it when the user returns.
     */
    boolean shareInProgress = false;

    // View elements
    private Button rotButton, nosButton, glazaButton;
    private AdView adView;
    public static DisplayMetrics screenMetrics;

    // Drawable ids of each part and of their previews
    public static java.util.List pumpkinIds, pumpkinPreviewIds;
    public static java.util.List rotIds, rotPreviewIds;
    public static java.util.List nosIds, nosPreviewIds;
    public static java.util.List glazaIds, glazaPreviewIds;
    public static int accentColor;

    Configuration configuration;

    private void startBookChooser(BookType type, View view)
    {
        // Set before the activity starts, so code that runs later and reads currentType sees the
        // chosen category.
        PumpkinMain.currentType = type;
        Intent i = new Intent(view.getContext(), choose_book.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * iconSize is read from the button's layout params before any icon is scaled. A fixed pixel
     * height is needed, because wrap_content or match_parent gives a negative value and
     * createScaledBitmap throws for sizes of zero or less.
     */
    private void initViews() {
        initAds();

        pumpkinView = findViewById(ViewIds.pumpkinView);

        pumpkinButton = findViewById(ViewIds.pumpkinButton);
        rotButton = findViewById(ViewIds.rotButton);
        nosButton = findViewById(ViewIds.nosButton);
        glazaButton = findViewById(ViewIds.glazaButton);
        shareButton = findViewById(ViewIds.shareButton);

        pumpkinButton.setBackgroundResource(GameSettings.pumpkinButtonIcon);
        rotButton.setBackgroundResource(GameSettings.rotButtonIcon);
        nosButton.setBackgroundResource(GameSettings.nosButtonIcon);
        glazaButton.setBackgroundResource(GameSettings.glazaButtonIcon);
        shareButton.setBackgroundResource(DrawableIds.shareButtonIcon);

        iconSize = pumpkinButton.getLayoutParams().height;
        Bitmap temp;
        // Each icon is decoded at full size and scaled to an iconSize square, e.g. iconSize 96
        // gives four 96x96 icons that PumpkinView draws at x 0, 96, 192 and 288.
        temp= BitmapFactory.decodeResource(getResources(), GameSettings.resizeHandleIcon);
        resizeHandleBitmap = Bitmap.createScaledBitmap(temp, iconSize, iconSize, true);
        temp= BitmapFactory.decodeResource(getResources(), GameSettings.toolbarIcon1);
        toolbarIcon1 = Bitmap.createScaledBitmap(temp, iconSize, iconSize, true);
        temp= BitmapFactory.decodeResource(getResources(), GameSettings.toolbarIcon2);
        toolbarIcon2 = Bitmap.createScaledBitmap(temp, iconSize, iconSize, true);
        temp= BitmapFactory.decodeResource(getResources(), GameSettings.toolbarIcon3);
        toolbarIcon3 = Bitmap.createScaledBitmap(temp, iconSize, iconSize, true);
        temp= BitmapFactory.decodeResource(getResources(), GameSettings.toolbarIcon4);
        toolbarIcon4 = Bitmap.createScaledBitmap(temp, iconSize, iconSize, true);

        pumpkinButton.setOnClickListener(view -> onPumpkinButtonClick(view));
        rotButton.setOnClickListener(view -> onRotButtonClick(view));
        nosButton.setOnClickListener(view -> onNosButtonClick(view));
        glazaButton.setOnClickListener(view -> onGlazaButtonClick(view));
        shareButton.setOnClickListener(view -> onShareButtonClick(view));
    }

    private void initAds()
    {
        adView = new AdView(this);
        // The returned height feeds PumpkinView's toolbar position and toolbarTop.
        bannerHeight = Start.setupBannerAd(
                LayoutIds.pumpkinAdLayout,
                LayoutIds.pumpkinLayout,
                adView, this);
    }

    private void releaseResources() {
    }

    /**
     * Positive answer of the exit dialog: closes this activity.
     */
    private void exitApp(DialogInterface dialog, int which) { finish(); }

    /**
     * Negative answer of the exit dialog: the dialog simply closes.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) { }

    private void onPumpkinButtonClick(View view)
    {
        // An empty category does nothing, so choose_book is never opened for a type without
        // drawables.
        if (pumpkinIds.size() == 0) return;

        startBookChooser(BookType.pumpkin, view);
    }

    private void onRotButtonClick(View view)
    {
        if (rotIds.size() == 0) return;

        startBookChooser(BookType.rot, view);
    }

    private void onNosButtonClick(View view)
    {
        if (nosIds.size() == 0) return;

        startBookChooser(BookType.nos, view);
    }

    private void onGlazaButtonClick(View view)
    {
        if (glazaIds.size() == 0) return;

        startBookChooser(BookType.glaza, view);
    }

    private void onShareButtonClick(View view)
    {
        shareImage();
    }

    /**
     * Probes glaza1, glaza2, … until getIdentifier returns 0, so the first gap ends the scan:
     * glaza1, glaza2 and glaza4 give two entries.
     */
    private void loadGlazaImages() {
        int index = 1;
        while (true) {
            int id = getResources().getIdentifier("glaza" + index, "drawable", getPackageName());
            if(id == 0) {
                return;
            }

            glazaIds.add(id);
            id = getResources().getIdentifier("pr_glaza" + index, "drawable", getPackageName());
            glazaPreviewIds.add(id);
            index++;
        }
    }

    /**
     * Same scan as loadGlazaImages, for the nos and pr_nos drawables.
     */
    private void loadNosImages() {
        int index = 1;
        while (true) {
            int id = getResources().getIdentifier("nos" + index, "drawable", getPackageName());
            if(id == 0) {
                return;
            }

            nosIds.add(id);
            id = getResources().getIdentifier("pr_nos" + index, "drawable", getPackageName());
            nosPreviewIds.add(id);
            index++;
        }
    }

    /**
     * Same scan as loadGlazaImages, for the pumpkin and pr_pumpkin drawables.
     */
    private void loadPumpkinImages() {
        int index = 1;
        while (true) {
            int id = getResources().getIdentifier("pumpkin" + index, "drawable", getPackageName());
            if(id == 0) {
                return;
            }

            pumpkinIds.add(id);
            id = getResources().getIdentifier("pr_pumpkin" + index, "drawable", getPackageName());
            pumpkinPreviewIds.add(id);
            index++;
        }
    }

    /**
     * New lists on each creation, so a recreated activity does not append ids twice; this must run
     * before any button click reads a list size.
     */
    private void initLists()
    {
        pumpkinIds = new java.util.ArrayList<Integer>();
        rotIds = new java.util.ArrayList<Integer>();
        nosIds = new java.util.ArrayList<Integer>();
        glazaIds = new java.util.ArrayList<Integer>();

        pumpkinPreviewIds = new java.util.ArrayList<Integer>();
        rotPreviewIds = new java.util.ArrayList<Integer>();
        nosPreviewIds = new java.util.ArrayList<Integer>();
        glazaPreviewIds = new java.util.ArrayList<Integer>();

        loadPumpkinImages();
        loadNosImages();
        loadGlazaImages();
        loadRotImages();
    }

    /**
     * Same scan as loadGlazaImages, for the rot and pr_rot drawables.
     */
    private void loadRotImages() {
        int index = 1;
        while (true) {
            int id = getResources().getIdentifier("rot" + index, "drawable", getPackageName());
            if(id == 0) {
                return;
            }
            rotIds.add(id);
            id = getResources().getIdentifier("pr_rot" + index, "drawable", getPackageName());
            rotPreviewIds.add(id);
            index++;
        }
    }

    // Keep the toolbar button that PumpkinView measures itself against
    public void setSelectedButton(Button button) { buttonHolder.set(button); }

    // Save handle to the drawing view
    public void setViewHolder(PumpkinView view) { viewHolder.set(view); }

    /**
     * The PNG is saved silently first; a failed save leaves savedImagePath null and the flag still
     * false, so the user can try again.
     */
    public void shareImage()
    {
        if (shareInProgress) return;

        saveImage("HalloweenDress", true);
        if (savedImagePath == null) return;

        File imgFile = new File(savedImagePath);
        // The authority is the package name plus ".provider", and getUriForFile throws
        // IllegalArgumentException if the file lies outside the paths that provider exposes.
        Uri uri = FileProvider.getUriForFile(this, MenuSettings.packageName+".provider", imgFile);

        // Set only once a URI exists, just before the chooser is launched.
        shareInProgress = true;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    public void showExitDialog()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(getString(StringIds.exitQuestion));
        adb.setPositiveButton(getString(StringIds.yes), (di, i) -> exitApp(di, i));
        adb.setNegativeButton(getString(StringIds.no), (di, i) -> ignoreDialogClick(di, i));
        adb.create().show();
    }

    /**
     * Height leaves out the button row, e.g. 1920 − 160 = 1760 for a 1080-wide screen. Drawing
     * with checkLocation false omits the outline, handle and toolbar, but drawItems still removes
     * pieces below its limit. After onDestroy pumpkinButton is null, so the previous snapshot is
     * kept.
     */
    void createSnapshot()
    {
        if (pumpkinButton == null) return;

        ViewGroup.LayoutParams params = pumpkinButton.getLayoutParams();
        int height =  screenMetrics.heightPixels - params.height;
        int width = screenMetrics.widthPixels;

        snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        pumpkinView.drawItems(canvas, false);
    }

    /**
     * The file name is name plus the current milliseconds, e.g. "HalloweenDress123456.png". The
     * path is stored before writing, so success leaves it on the file and an IOException resets it
     * to null. When not silent, a toast is shown and the file is passed to the media scanner.
     */
    public void saveImage(String name, boolean silent)
    {
        File myDir = new File(getExternalFilesDir(null).getPath() + "/HalloweenDress");
        // The mkdirs result is ignored; if the folder is missing, FileOutputStream throws
        // FileNotFoundException, an IOException caught below.
        myDir.mkdirs();
        try
        {
            String fname = name + System.currentTimeMillis();
            savedImagePath = myDir + "/" + fname + ".png";
            FileOutputStream out = new FileOutputStream(myDir + "/" + fname + ".png");
            // Drawn after the stream opens, so an unopenable path skips rendering.
            createSnapshot();
            snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            if (!silent) {
                Toast toast = Toast.makeText(getBaseContext(), getString(StringIds.imageSaved), Toast.LENGTH_SHORT);
                toast.show();
                MediaScannerConnection.scanFile(this, new String[] { savedImagePath }, null, null);
            }
        }
        catch (IOException e)
        {
            savedImagePath = null;
            e.printStackTrace();
        }
    }

    public void initWindow() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force fullscreen and portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Volume keys adjust the media stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        random = new Random();
        initWindow();
        accentColor = Color.RED;
        configuration = getResources().getConfiguration();
        System.gc();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        screenMetrics = DisplayHelper.getDisplayMetrics(getWindowManager());

        // Each creation starts in the pumpkin category. initLists and initViews must run before
        // the holders are set, because setSelectedButton needs pumpkinButton from initViews.
        PumpkinMain.currentType = BookType.pumpkin;
        initLists();
        initViews();
        setSelectedButton(pumpkinButton);
        setViewHolder(pumpkinView);
    }

    @Override
    public void onDestroy()
    {
        // The ad is torn down first; nulling pumpkinButton makes a later createSnapshot return
        // early.
        Start.destroyAd(adView);
        releaseResources();
        pumpkinButton = null;
        rotButton = null;
        nosButton = null;
        glazaButton = null;
        shareButton = null;
        pumpkinView = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of finishing, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Ad paused before the activity pauses, mirrored in onResume.
        Start.pauseAd(adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);
        // Returning from the share chooser re-enables sharing.
        shareInProgress = false;
    }
}
