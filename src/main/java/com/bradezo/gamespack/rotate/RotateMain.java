/*
 * Hosts the rotating-tile puzzle and drives its progress from level to level. onCreate takes the
 * grid size for levelIndex from levelTable, starts a Ticker that calls tickMusic every 500 ms, and
 * builds the hint dialog. It then lays out the views and stores the board view and hint button in
 * ThreadLocals before calling setupBoard. When the board view sees every tile upright it sets
 * musicPending. On its next run tickMusic clears that flag, plays the next track if sound is on,
 * and calls advanceLevel, which loads the next grid size and image. The back key and passing the
 * last level both leave through exitActivity, and onDestroy saves the highest level reached.
 */
package com.bradezo.gamespack.rotate;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import b3.ActivityHelper;
import b3.DisplayHelper;
import b3.Ticker;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import f3.GameSettings;
import f3.LayoutIds;
import f3.ViewIds;

import java.util.Random;

/**
 * ---------------------------------------------------------------------------
 * RotateMain.java
 * --------------
 * <p>
 * Main activity for the "Rotate" puzzle game.
 * The player tries to solve a rotating board puzzle.
 * <p>
 * This activity is responsible for:
 * - Owning the winning sound {@link MediaPlayer}
 * - Switching levels
 * - Playing a shared winning sound
 * - Showing reference image dialog
 * <p>
 * RotateView is responsible for:
 * - Board layout
 * - Touch interaction
 * - Tile rotation
 * - Win detection
 * <p>
 * ---------------------------------------------------------------------------
 */
public class RotateMain extends Activity implements ActivityHelper.ActivityCallback {

    // ---------------------------------------------------------------------
    // Constants / metadata
    // ---------------------------------------------------------------------
    public static String adTag = "ADMOB::";
    static Random random;
    private static Dialog dialog = null;                  // Dialog used to show image for hint.
    static DisplayMetrics metrics;                        // Metrics used to calculate board dimensions.
    View hintButton = null;                               // Button that opens the hint dialog.

    // ---------------------------------------------------------------------
    // ThreadLocal holders
    // ---------------------------------------------------------------------
    // Hold the board view and the hint button so that RotateView can read them.
    public static final ThreadLocal rotateViewHolder = new ThreadLocal();
    /**
     * A ThreadLocal value is visible only to the thread that set it; RotateView.setupBoard does
     * nothing when this is null, so setButton must run before setupBoard on the same thread.
     */
    public static final ThreadLocal buttonHolder = new ThreadLocal();

    // ---------------------------------------------------------------------
    // Game state
    // ---------------------------------------------------------------------
    public static int adOffset;
    /**
     * Copied from the levelTable row for levelIndex; RotateView reads them in setupBoard to split
     * the image.
     */
    public static int rows;
    public static int columns;
    public static int imageResId;
    public static int levelIndex;
    /**
     * Highest level reached; saved under "RotateLastOpenLevel" in onDestroy, and raising it flags
     * levels.needsRefresh.
     */
    public static int maxLevel;
    /**
     * setupBoard chooses the image as imageIndex % imageIds.size(), so images repeat, e.g. index 7
     * with 5 images picks image 2.
     */
    public static int imageIndex = 0;
    public static int songIndex = 0;

    // ---------------------------------------------------------------------
    // Music / audio state
    // ---------------------------------------------------------------------
    public static boolean musicPending = false;           // Set when the board is solved; the ticker then advances the level.

    // ---------------------------------------------------------------------
    // Level configuration
    // Each level defines:
    //  [0] columns
    //  [1] rows
    // ---------------------------------------------------------------------
    public static int[][] levelTable = {//x, y
            {2, 2, 0},
            {2, 2, 1},
            {2, 2, 2},
            {2, 2, 3},
            {3, 3, 0},
            {3, 3, 1},
            {3, 3, 2},
            {3, 3, 3},
            {4, 4, 1},
            {4, 4, 2},
            {4, 4, 3},
            {4, 4, 4},
            {5, 5, 1},
            {5, 5, 2},
            {5, 5, 4},
            {5, 5, 6},
            {5, 5, 8},
            {5, 5, 10},
            {5, 5, 12},
            {5, 5, 14},
            {6, 6, 2},
            {6, 6, 5},
            {6, 6, 8},
            {6, 6, 11},
            {6, 6, 13},
            {6, 6, 15},
            {6, 6, 17},
            {6, 6, 19},
            {6, 6, 20},
            {7, 7, 4},
            {7, 7, 6},
            {7, 7, 8},
            {7, 7, 10},
            {7, 7, 12},
            {7, 7, 14},
            {7, 7, 16},
            {7, 7, 18},
            {7, 7, 20},
            {7, 7, 22},
            {7, 7, 24},
            {8, 8, 2},
            {8, 8, 6},
            {8, 8, 10},
            {8, 8, 14},
            {8, 8, 18},
            {8, 8, 22},
            {8, 8, 26},
            {8, 8, 30},
            {8, 8, 34},
            {8, 8, 38},
            {9, 9, 5},
            {9, 9, 10},
            {9, 9, 15},
            {9, 9, 20},
            {9, 9, 25},
            {9, 9, 30},
            {9, 9, 35},
            {9, 9, 40},
            {9, 9, 45},
            {9, 9, 50},
            {10, 10, 6},
            {10, 10, 12},
            {10, 10, 18},
            {10, 10, 24},
            {10, 10, 30},
            {10, 10, 36},
            {10, 10, 42},
            {10, 10, 48},
            {10, 10, 54},
            {10, 10, 60},
            {11, 11, 7},
            {11, 11, 14},
            {11, 11, 21},
            {11, 11, 28},
            {11, 11, 35},
            {11, 11, 42},
            {11, 11, 49},
            {11, 11, 56},
            {11, 11, 63},
            {11, 11, 70},
            {12, 12, 8},
            {12, 12, 16},
            {12, 12, 24},
            {12, 12, 32},
            {12, 12, 40},
            {12, 12, 48},
            {12, 12, 56},
            {12, 12, 64},
            {12, 12, 72},
            {12, 12, 80},};
    ImageView dialogImage;                               // ImageView within dialog to show
    RotateView rotateView;                               // Custom view managing puzzle board
    Ticker ticker;                                       // Handles timed callbacks (delayed level advance)
    MediaPlayer player;                                  // Winning sound player
    Configuration config;                                // Configuration for handling config changes
    private AdView adView;                               // AdMob banner ad view

    // ---------------------------------------------------------------------
    // Helper methods
    // ---------------------------------------------------------------------

    private void advanceLevel() {
        // On the last row of levelTable there is no next level, so the activity closes instead of
        // indexing past the table.
        if (levelIndex + 1 == levelTable.length) {
            exitActivity();
            return;
        }
        // Move to next puzzle layout
        levelIndex++;
        if (levelIndex > maxLevel) {
            maxLevel = levelIndex;
            levels.needsRefresh = true;
        }
        // The new size must be in place before setupBoard, which rebuilds the tile arrays from
        // rows and columns.
        columns = levelTable[levelIndex][0];
        rows = levelTable[levelIndex][1];

        // Use the next image.
        imageIndex++;
        // Rebuilds, reloads and reshuffles the board for the new size and image.
        rotateView.setupBoard();
        rotateView.invalidate();

        ActivityHelper.show(this);
    }

    private void measureAd() {
        adView = new AdView(this);
        // The banner height returned here feeds RotateView's topOffset: (heightPixels - button
        // height - board height - adOffset) / 2, e.g. (1920 - 135 - 1080 - 150) / 2 = 277.
        adOffset = Start.setupBannerAd(LayoutIds.rotateAdLayout, LayoutIds.rotateLayout, adView, this);
    }

    /**
     * Removes the preview background that onResume puts on the hint button.
     */
    private void clearBackground() {
        if (hintButton != null)
            hintButton.setBackgroundResource(0);
    }

    /**
     * Run by the ticker; it does nothing unless the board view has set musicPending. Both branches
     * clear the flag before advanceLevel, so one solve advances only one level. The previous
     * player is released before a new one is created. songIndex wraps, e.g. with 3 tracks it goes
     * 0, 1, 2, 0. MediaPlayer.create returns null on failure, hence the null check before start.
     */
    private void tickMusic() {
        try {
            if (GameSettings.soundEnabled) {
                if (musicPending) {
                    musicPending = false;
                    if (player != null)
                        player.release();
                    player = MediaPlayer.create(this, GameSettings.musicTracks[songIndex]);
                    songIndex++;
                    if (songIndex == GameSettings.musicTracks.length)
                        songIndex = 0;
                    if (player != null)
                        player.start();
                } else return;
            } else {
                if (musicPending) {
                    musicPending = false;
                } else return;
            }

            advanceLevel();
        } catch (Exception e) {
            // Any failure while playing or advancing is printed instead of thrown back into the
            // ticker.
            e.printStackTrace();
        }
    }

    /**
     * A tap on the hint image closes the dialog.
     */
    private void dismissDialog(View v) {
        dialog.dismiss();
        dialogImage.destroyDrawingCache();
    }

    private void onHintClicked(View v) {
        showDialog();
        if (rotateView != null)
            rotateView.invalidate();
    }

    /**
     * measureAd runs first so that adOffset is known before setupBoard computes the board
     * position.
     */
    private void initViews() {
        measureAd();

        rotateView = findViewById(ViewIds.rotateBoard);

        // Scale hint button based on screen width
        hintButton = findViewById(ViewIds.hintButton);
        ViewGroup.LayoutParams params = hintButton.getLayoutParams();
        // Stored statically so RotateView.setupBoard can size the board to the screen width.
        metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
        // The hint button becomes a square one eighth of the screen width, e.g. 135 px on a
        // 1080-px screen; its height is part of the topOffset calculation.
        params.width = metrics.widthPixels / 8;
        params.height = metrics.widthPixels / 8;

        // Hook up hint button to dialog
        hintButton.setOnClickListener(v -> onHintClicked(v));
    }

    @Override
    public void onMessage(String s) {
    }


    /**
     * Displays a dialog containing the image of the current level as a hint.
     */
    public void showDialog() {
        try {
            // dialogImage is null after exitActivity, so a late hint click does nothing.
            if (dialogImage == null) return;


            // imageResId was set by setupBoard for the current board, so the hint matches the
            // puzzle.
            dialogImage.setImageResource(imageResId);
            if (dialog != null)
                dialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the ticker so that tickMusic cannot call advanceLevel after the activity has finished,
     * and drops the dialog and button references.
     */
    public void exitActivity() {
        // Done with this game: close activity.
        Start.destroyAd(adView);
        clearBackground();
        setResult(RESULT_OK);
        hintButton = null;
        dialog = null;
        dialogImage = null;

        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }

        super.finish();
    }

    public void setRotateView(RotateView rv) {
        // Stored per thread, like buttonHolder, so readers must be on the thread that calls this.
        rotateViewHolder.set(rv);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes on the new configuration.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Portrait orientation, music volume stream and full screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Initialization.
            random = new Random();

            ActivityHelper.init(this, this);

            config = getResources().getConfiguration();

            System.gc();

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Initialize columns, rows and initial image index.
            columns = levelTable[levelIndex][0];
            rows = levelTable[levelIndex][1];
            imageIndex = levelIndex;
            imageResId = GameSettings.imageIds.get(levelIndex % GameSettings.imageIds.size());

            // Setup ticker that checks for a solved board and advances the level.
            ticker = new Ticker(500, this::tickMusic);
            ticker.setDelay(500);
            // Stopped in onPause and started again in onResume, so no level advances while paused.
            ticker.start();

            // Dialog to show image for hint.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(GameSettings.tipLayoutId);
            dialogImage = dialog.findViewById(GameSettings.imageViewId);
            // The hint image itself is the dismiss target.
            dialogImage.setOnClickListener(this::dismissDialog);

        } catch (NullPointerException exception) {
            // A null during window or dialog setup ends the activity with RESULT_OK, and the views
            // are never built.
            setResult(RESULT_OK);
            finish();
            return;
        }

        // Failsafe against OOM
        try {
            // setButton must precede setupBoard, which reads the button from buttonHolder. On
            // OutOfMemoryError the same four steps are retried once after a GC request, and a
            // second failure finishes the activity.
            initViews();
            setRotateView(rotateView);
            setButton(hintButton);
            rotateView.setupBoard();
        } catch (OutOfMemoryError e) {
            try {
                System.gc();
                initViews();
                setRotateView(rotateView);
                setButton(hintButton);
                rotateView.setupBoard();
            } catch (NullPointerException e2) {
                setResult(RESULT_OK);
                finish();
            } catch (OutOfMemoryError e2) {
                try {
                    setResult(RESULT_OK);
                    finish();
                } catch (NullPointerException exception2) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } catch (Exception exception) {
            try {
                setResult(RESULT_OK);
                finish();
            } catch (NullPointerException exception2) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    // ---------------------------------------------------------------------
    // State persistence / lifecycle control
    // ---------------------------------------------------------------------

    @Override
    public void onDestroy() {
        // Saves maxLevel for the level menu, then frees the tile bitmaps and the win player; nulls
        // during cleanup are ignored.
        super.onDestroy();

        // Clear references to help garbage collection and free memory
        try {
            GameSettings.editor.putInt("RotateLastOpenLevel", maxLevel);
            GameSettings.editor.commit();

            if (rotateView != null)
                rotateView.release();
            if (player != null)
                player.release();

            rotateView = null;

            System.gc();
        } catch (NullPointerException e) {
            // Ignore missing references during cleanup
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and leaves through exitActivity so the ad, ticker and references are
        // cleaned up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The ad is paused and the ticker stopped, so a pending solve waits until resume.
        Start.pauseAd(adView);
        super.onPause();

        if (ticker != null)
            ticker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        Start.resumeAd(adView);

        // Restores the hint button's preview background each time the activity returns to the
        // foreground.
        if (hintButton != null)
            hintButton.setBackgroundResource(GameSettings.previewId);

        if (ticker != null)
            ticker.start();
    }

    public void setButton(View v) {
        // Must be called on the same thread that later calls setupBoard, since the value is held
        // per thread.
        buttonHolder.set(v);
    }
}

// EOF
