/*
 * Hosts the scratch game: a ScratchView, five square buttons and a banner ad. onCreate fills
 * static fields (displayMetrics, adHeight, strokeWidth, brushLevel) and stores the brush button in
 * hostViewRef. ScratchView reads these when it sizes its play area and scratch paint, so that
 * setup has to happen before the view gets its size. The hide, gray and color buttons go through
 * switchPicture, which spins the view, stores the shared pictureMode and reloads the pictures.
 * Share draws the current picture into a bitmap, writes it as a PNG in app storage and sends it
 * through a FileProvider URI.
 */
package com.bradezo.gamespack.scratch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import b3.DisplayHelper;
import b3.MenuSettings;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;

import f3.DrawableIds;
import f3.LayoutIds;
import f3.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ScratchMain extends Activity {

    /**
     * Each ThreadLocal only holds values set on the same thread; onCreate sets both on the UI
     * thread, and ScratchView.initScratchPaint reads hostViewRef there.
     */
    public static final ThreadLocal scratchViewRef = new ThreadLocal();
    public static final ThreadLocal hostViewRef = new ThreadLocal();
    public static String savedImagePath;
    public static int clickCount = 0;
    public static String admobTagPrefix = "ADMOB::";
    /**
     * Banner height returned by Start.setupBannerAd; ScratchView subtracts it, along with the
     * brush button height, from the screen height to get the play area height.
     */
    public static int adHeight;
    /**
     * Shared with ScratchView, which picks its drawing and loading path from it;
     * ScratchView.onSizeChanged resets it to PICTURE_HIDE.
     */
    public static PictureMode pictureMode;
    static DisplayMetrics displayMetrics;
    /**
     * 2, 3 and 4 mean small, medium and large; any other value makes onBrushClick do nothing.
     */
    public static int brushLevel;
    /**
     * Static and replaced on every capture; onDestroy recycles the last one.
     */
    static Bitmap canvasBitmap;
    /**
     * Brush width in pixels, computed as base size times display density.
     */
    static int strokeWidth;
    static Random random;

    ScratchView scratchView;
    View brushButton;
    View grayButton;
    View colorButton;
    View hideButton;
    View shareButton;
    Configuration configuration;
    long lastActionTime = 0;
    /**
     * Blocks repeat shares while the chooser is open; onResume clears it.
     */
    boolean sharing = false;
    private AdView adView;

    private void loadAdBanner() {

        adView = new AdView(this);
        adHeight = Start.setupBannerAd(LayoutIds.scratchAdLayout, LayoutIds.scratchLayout, adView, this);
    }

    // Cycles the brush size: small -> medium -> large -> small
    private void onBrushClick(View brush) {
        if (brushButton != null) {
            // Each case writes the new width straight into the shared scratchPaint, so the next
            // stroke uses it. Example: at level 2 on a density of 3.0, a tap sets the width to 20
            // * 3.0 = 60 px and the level to 3.
            switch (ScratchMain.brushLevel) {
                case 2:
                    brushButton.setBackgroundResource(DrawableIds.brushMedium);
                    DisplayMetrics metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
                    strokeWidth = (int) (20 * metrics.density);
                    ScratchView.scratchPaint.setStrokeWidth(strokeWidth);
                    brushLevel = 3;
                    break;
                case 3:
                    brushButton.setBackgroundResource(DrawableIds.brushLarge);
                    metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
                    strokeWidth = (int) (30 * metrics.density);
                    ScratchView.scratchPaint.setStrokeWidth(strokeWidth);
                    brushLevel = 4;
                    break;
                case 4:
                    brushButton.setBackgroundResource(DrawableIds.brushSmall);
                    metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
                    strokeWidth = (int) (10 * metrics.density);
                    ScratchView.scratchPaint.setStrokeWidth(strokeWidth);
                    brushLevel = 2;
                    break;
            }
        }
    }

    private void onHideClick(View hide) {
        switchPicture(PictureMode.PICTURE_HIDE);

    }

    private void onGrayClick(View gray) {
        switchPicture(PictureMode.PICTURE_GRAY);
    }

    private void onColorClick(View color) {
        switchPicture(PictureMode.PICTURE_COLOR);

    }

    private void onShareClick(View share) {
        shareImage();
    }

    /**
     * Changes that come within 1000 ms of the last accepted one are dropped. Example: accepted at
     * 5000, then taps at 5800 (diff 800, ignored) and 6200 (diff 1200, accepted). Any exception
     * during the reload ends the activity.
     */
    void switchPicture(PictureMode mode) {

        try {
            long currentTime = System.currentTimeMillis();
            if (currentTime - this.lastActionTime > 1000) {
                // Rotate 360

                ViewCompat.animate(scratchView).rotationBy(360);
                // Must be set before loadPictures, which branches on it.
                this.pictureMode = mode;
                scratchView.loadPictures();

                // Stamped only after a reload that succeeds, so a failed one does not start the
                // wait.
                this.lastActionTime = currentTime;
            }
        } catch (Exception ex) {
            System.gc();
            finish();
        }
    }

    public void shareImage() {
        if (!sharing) {
            saveImage("ScrapePrincess");
            // Null means the IOException path in saveImage ran.
            if (savedImagePath == null) return;
            String currentImagePath = savedImagePath;
            File file = new File(currentImagePath);
            // This authority has to match a FileProvider declared under the package name plus
            // ".provider", or getUriForFile throws.
            String authority = MenuSettings.packageName + ".provider";
            Uri tempUri = FileProvider.getUriForFile(this, authority, file);

            sharing = true;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, tempUri);
            startActivity(Intent.createChooser(shareIntent, ""));
        }
    }

    /**
     * Allocates a new play-area-sized bitmap on each call and lets drawPicture draw the picture
     * and its overlay into it.
     */
    boolean captureBitmap() {

        canvasBitmap = Bitmap.createBitmap(
                ScratchView.viewWidth,
                ScratchView.viewHeight,
                Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(canvasBitmap);
        scratchView.drawPicture(mCanvas);
        return true;
    }

    public void saveImage(String imageName) {
        File dir = new File(getExternalFilesDir(null).getPath() + "/ScrapePrincess");
        String fileName;
        // Adds the current milliseconds to the name, so shares more than a millisecond apart do
        // not overwrite each other.
        fileName = imageName + System.currentTimeMillis();


        dir.mkdirs();
        try {
            // Set before writing so shareImage can find the file; reset to null if writing fails.
            savedImagePath = dir + "/" + fileName + ".png";

            FileOutputStream fos = new FileOutputStream(dir + "/" + fileName + ".png");

            if (captureBitmap()) {
                // PNG is lossless, so the quality value 100 has no effect here.
                canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();
            }


        } catch (IOException io) {
            savedImagePath = null;
            io.printStackTrace();
        }
    }

    public void preInit() {
    }


    public void setScratchView(ScratchView scratchView) {

        scratchViewRef.set(scratchView);
    }

    public enum PictureMode {
        PICTURE_HIDE,
        PICTURE_GRAY,
        PICTURE_COLOR
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An NPE here, such as a missing view id, ends the activity with RESULT_OK; an
        // OutOfMemoryError only triggers a GC, and the activity stays open.
        try {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            random = new Random();
            preInit();

            configuration = this.getResources().getConfiguration();

            System.gc();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            clickCount = 0;
            loadAdBanner();
            this.scratchView = this.findViewById(ViewIds.scratchView);
            this.hideButton = findViewById(ViewIds.hideButton);
            this.brushButton = findViewById(ViewIds.brushButton);
            this.grayButton = findViewById(ViewIds.grayButton);
            this.colorButton = findViewById(ViewIds.colorButton);
            this.shareButton = findViewById(ViewIds.shareButton);


            DisplayMetrics metrics;
            // Initialize the defaults
            ScratchMain.brushLevel = 4;

            ViewGroup.LayoutParams bparams = brushButton.getLayoutParams();
            // Kept static because ScratchView.initScratchPaint uses its width and height for the
            // play area.
            displayMetrics = DisplayHelper.getDisplayMetrics(getWindowManager());
            // Each button is a square with sides of one eighth of the screen width, e.g. 1080 / 8
            // = 135 px.
            bparams.width = displayMetrics.widthPixels / 8;
            bparams.height = displayMetrics.widthPixels / 8;

            ViewGroup.LayoutParams hparams = hideButton.getLayoutParams();
            hparams.width = displayMetrics.widthPixels / 8;
            hparams.height = displayMetrics.widthPixels / 8;

            ViewGroup.LayoutParams sparams = shareButton.getLayoutParams();
            sparams.width = displayMetrics.widthPixels / 8;
            sparams.height = displayMetrics.widthPixels / 8;

            bparams = grayButton.getLayoutParams();
            bparams.width = displayMetrics.widthPixels / 8;
            bparams.height = displayMetrics.widthPixels / 8;

            bparams = colorButton.getLayoutParams();
            bparams.width = displayMetrics.widthPixels / 8;
            bparams.height = displayMetrics.widthPixels / 8;

            switch (ScratchMain.brushLevel) {
                case 2:
                    brushButton.setBackgroundResource(DrawableIds.brushSmall);
                    metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
                    strokeWidth = (int) (10 * metrics.density);
                    break;
                case 3:
                    brushButton.setBackgroundResource(DrawableIds.brushMedium);
                    metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
                    strokeWidth = (int) (20 * metrics.density);
                    break;
                case 4:
                    brushButton.setBackgroundResource(DrawableIds.brushLarge);
                    metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
                    strokeWidth = (int) (30 * metrics.density);

                    break;
            }

            grayButton.setBackgroundResource(DrawableIds.grayIcon);
            colorButton.setBackgroundResource(DrawableIds.colorIcon);
            hideButton.setBackgroundResource(DrawableIds.hideIcon);
            shareButton.setBackgroundResource(DrawableIds.shareIcon);

            brushButton.setOnClickListener(this::onBrushClick);
            hideButton.setOnClickListener(this::onHideClick);
            grayButton.setOnClickListener(this::onGrayClick);
            colorButton.setOnClickListener(this::onColorClick);
            shareButton.setOnClickListener(this::onShareClick);


            setScratchView(scratchView);
            // ScratchView reads this button's layout height to size the play area, so it must be
            // set before the view's first size change.
            setContext(brushButton);

        } catch (NullPointerException e) {
            setResult(RESULT_OK);
            finish();
        } catch (OutOfMemoryError e) {
            System.gc();
        }

    }

    @Override
    public void onDestroy() {
        Start.destroyAd(this.adView);


        if (scratchView != null) {
            scratchView = null;
        }


        // Recycling frees the last shared capture; clearing the field keeps a later instance from
        // drawing into the recycled bitmap.
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }

        brushButton = null;
        grayButton = null;
        colorButton = null;
        hideButton = null;
        shareButton = null;


        setResult(RESULT_OK);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Start.pauseAd(adView);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        Start.resumeAd(adView);
        // Coming back from the share chooser allows sharing again.
        sharing = false;
        shareButton = findViewById(ViewIds.shareButton);

    }

    /**
     * Stores the given view in hostViewRef for the current thread only.
     */
    public void setContext(View brushButton) {
        hostViewRef.set(brushButton);

    }
}
