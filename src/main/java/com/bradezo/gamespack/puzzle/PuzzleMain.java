/*
 * Runs one jigsaw level as an Activity. It picks the grid size and image from the static level
 * index, has PuzzleView build the board, and offers a preview button that opens the full image in
 * a dialog. PuzzleView sets the static puzzleSolved flag when every tile is home. A Ticker
 * callback acts on that flag: it plays the next track when sound is on and moves to the next level
 * by rebuilding the same view. Progress lives in static fields and is saved on destroy. The view
 * reads the button and ad height from here, so the ad setup and setButton must run before
 * initBoard.
 */
package com.bradezo.gamespack.puzzle;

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

public class PuzzleMain extends Activity implements ActivityHelper.ActivityCallback {

    /**
     * Per-thread holder for the active PuzzleView, filled by setPuzzleView.
     */
    public final static ThreadLocal currentPuzzleView = new ThreadLocal();

    PuzzleView puzzleView;
    MediaPlayer musicPlayer;
    ImageView imageView;
    View backgroundView;

    static Random random;
    Configuration configuration;

    public static int gridWidth;
    /**
     * Set by PuzzleView after a drop completes the picture and cleared by playMusicThenAdvance, so
     * each solve advances exactly one level.
     */
    public static boolean puzzleSolved = false;

    public static int gridHeight;

    /**
     * Grows by one per level; the image is chosen from it modulo the number of images.
     */
    public static int imageIndex = 0;
    /**
     * Next track to play; wraps to 0 after the last one.
     */
    public static int musicIndex = 0;
    /**
     * Banner height that PuzzleView subtracts from the screen height when it sizes the board.
     */
    public static int adHeight;

    static DisplayMetrics displayMetrics;

    private static Dialog dialog;
    public static int imageResId;
    /**
     * Highest level reached; saved in onDestroy.
     */
    public static int maxLevel;
    /**
     * Current row of GRID_SIZES; being static, it keeps its value across activity instances in the
     * same process.
     */
    public static int levelIndex;
    Ticker ticker;


    // Columns and rows of the puzzle grid for each level
    public static int GRID_SIZES[][] = {

            {2, 2}, {3, 2}, {2, 3},
            {3, 3},
            {2, 4}, {4, 2},
            {4, 3}, {3, 4},
            {4, 4}, {5, 4}, {4, 5},
            {5, 5}, {6, 4}, {4, 6},
            {6, 5}, {5, 6},
            {6, 6}, {7, 5}, {5, 7},
            {7, 6}, {6, 7},
            {7, 7}, {8, 6}, {6, 8},
            {8, 7}, {7, 8},
            {8, 8}, {6, 9},
            {9, 6}, {7, 9},
            {9, 7}, {8, 9},
            {9, 8}, {9, 9},
            {7, 10}, {10, 7},
            {8, 10}, {10, 8},
            {9, 10}, {10, 9},
            {10, 10}, {11, 8},
            {8, 11}, {9, 11},
            {11, 9}, {10, 11},
            {11, 10}, {11, 11},
            {9, 12}, {12, 9},
            {10, 12}, {12, 10},
            {11, 12}, {12, 11},
            {12, 12}, {10, 13},
            {13, 10}, {11, 13},
            {13, 11}, {12, 13},
            {13, 12}

    };

    public static String adLogPrefix = "ADMOB::";

    public PuzzleMain() {
    }

    /**
     * After the last row of GRID_SIZES the activity exits instead. Otherwise, for example,
     * levelIndex 3 becomes 4, and row {2, 4} gives 2 columns and 4 rows. Passing maxLevel raises
     * it and sets levels.needsRefresh.
     */
    private void goToNextLevel() {
        if (levelIndex + 1 == GRID_SIZES.length) {
            exitLevel();
            return;
        }
        levelIndex++;

        if (levelIndex > maxLevel) {
            maxLevel = levelIndex;
            levels.needsRefresh = true;
        }

        gridWidth = GRID_SIZES[levelIndex][0];
        gridHeight = GRID_SIZES[levelIndex][1];

        imageIndex++;

        // initBoard re-reads gridWidth, gridHeight and imageIndex, so they must be updated first.
        puzzleView.initBoard();
        puzzleView.invalidate();

        ActivityHelper.show(this);

    }

    private AdView adView;

    /**
     * The returned banner height is kept statically for PuzzleView.initBoard.
     */
    private void computeAdHeight() {
        adView = new AdView(this);
        adHeight = Start.setupBannerAd(LayoutIds.puzzleAdLayout, LayoutIds.puzzleLayout, adView, this);
    }


    private void clearBackground() {
        if (backgroundView != null) {
            backgroundView.setBackgroundResource(0);
        }
    }

    /**
     * Returns at once until puzzleSolved is set, and clears the flag before advancing so one solve
     * moves on only one level. With sound on, the previous player is released before a player for
     * the next track is made. MediaPlayer.create can return null, hence the check before start.
     */
    private void playMusicThenAdvance() {
        try {
            if (GameSettings.soundEnabled) {
                if (!puzzleSolved) {
                    return;
                }
                puzzleSolved = false;
                if (musicPlayer != null) {
                    musicPlayer.release();
                }
                musicPlayer = MediaPlayer.create(PuzzleMain.this, GameSettings.musicTracks[musicIndex]);

                // Pre-increment then wrap: with 3 tracks, track 2 plays, musicIndex becomes 3 and
                // is reset to 0.
                if (++musicIndex == GameSettings.musicTracks.length) {
                    musicIndex = 0;
                }

                if (musicPlayer != null) {
                    musicPlayer.start();
                }
            } else {
                if (!puzzleSolved) {
                    return;
                }

                puzzleSolved = false;
            }
            goToNextLevel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDialogDismiss(View v) {
        dialog.dismiss();
        imageView.destroyDrawingCache();
    }

    /**
     * Preview button handler: opens the full-image dialog.
     */
    private void onButtonClick(View view) {
        showDialog();

        if (puzzleView != null) {
            puzzleView.invalidate();
        }
    }

    /**
     * The ad is set up first so adHeight is ready. The preview button is then made a square one
     * eighth of the screen width, e.g. 135 px on a 1080 px display; its height is later taken off
     * the board height.
     */
    private void setupViews() {
        computeAdHeight();

        puzzleView = findViewById(ViewIds.puzzleView);
        backgroundView = findViewById(ViewIds.previewButton);
        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        displayMetrics = DisplayHelper.getDisplayMetrics(getWindowManager());
        params.width = displayMetrics.widthPixels / 8;
        params.height = displayMetrics.widthPixels / 8;
        backgroundView.setOnClickListener(this::onButtonClick);
    }

    @Override
    public void onMessage(String msg) {
    }

    /**
     * Loads the current level's image and shows it; returns early when imageView is null, as it is
     * after exitLevel.
     */
    public void showDialog() {
        try {
            if (imageView == null) {
                return;
            }

            imageView.setImageResource(imageResId);

            if (dialog != null) {
                dialog.show();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Reached from the back key and after the last level; sets RESULT_OK and drops the view
     * references before finishing.
     */
    public void exitLevel() {
        Start.destroyAd(adView);
        clearBackground();
        setResult(RESULT_OK);
        backgroundView = null;
        dialog = null;
        imageView = null;
        super.finish();
    }

    public void setPuzzleView(PuzzleView currentPuzzleView) {
        PuzzleMain.currentPuzzleView.set(currentPuzzleView);
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
    }

    /**
     * Any NullPointerException while preparing the window, ticker or dialog finishes the activity
     * with RESULT_OK.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();
            ActivityHelper.init(this, this);

            configuration = getResources().getConfiguration();

            System.gc();

            // Don't show Title Bar in the Activities
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // levelIndex must already be a valid row of GRID_SIZES; imageIndex starts at it so
            // each level begins with its own image.
            gridWidth = GRID_SIZES[levelIndex][0];
            gridHeight = GRID_SIZES[levelIndex][1];
            imageIndex = levelIndex;

            imageResId = GameSettings.imageIds.get(imageIndex % GameSettings.imageIds.size());

            // Level changes are driven from this callback rather than from the touch handler; the
            // callback stays idle until puzzleSolved is set.
            ticker = new Ticker(500, () -> playMusicThenAdvance());
            ticker.setDelay(500);
            ticker.start();

            // Prepare the ImagePopup
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping the dialog's image view dismisses the dialog.
            dialog.setContentView(GameSettings.tipLayoutId);
            imageView = dialog.findViewById(GameSettings.imageViewId);
            imageView.setOnClickListener(this::onDialogDismiss);
        } catch (NullPointerException npe) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // setPuzzleView and setButton come before initBoard, which builds nothing while
        // buttonHolder is empty. On OutOfMemoryError the whole setup is retried once after a GC
        // request. A second failure, or any other exception, finishes the activity.
        try {
            setupViews();
            setPuzzleView(puzzleView);
            setButton(backgroundView);
            puzzleView.initBoard();
        } catch (OutOfMemoryError oome) {
            // Try to recover by calling GC and running the setup again.
            try {
                System.gc();
                try {
                    setupViews();
                    setPuzzleView(puzzleView);
                    setButton(backgroundView);
                    puzzleView.initBoard();
                } catch (OutOfMemoryError f) {
                    try {
                        setResult(RESULT_OK);
                        finish();
                    } catch (NullPointerException npe) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } catch (NullPointerException npe) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception x) {
            try {
                setResult(RESULT_OK);
                finish();
            } catch (NullPointerException npe) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            // Saves the highest level reached under the JigsawLastOpenLevel key.
            GameSettings.editor.
                    putInt("JigsawLastOpenLevel", maxLevel);
            GameSettings.editor.commit();
            // Frees the tile bitmaps and the music player; any NullPointerException here is
            // ignored.
            if (puzzleView != null) {
                puzzleView.release();
            }
            if (musicPlayer != null) {
                musicPlayer.release();
            }

            puzzleView = null;
            System.gc();
        } catch (NullPointerException npe) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back leaves through exitLevel so the ad is destroyed and RESULT_OK is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLevel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The ticker is stopped here and started again in onResume, along with the ad.
        Start.pauseAd(adView);
        super.onPause();
        if (ticker != null) {
            ticker.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);
        // Restores the preview image that clearBackground removes.
        if (backgroundView != null) {
            backgroundView.setBackgroundResource(GameSettings.previewId);
        }

        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * Must run before PuzzleView.initBoard, which reads the button height through buttonHolder.
     */
    public void setButton(View button) {
        buttonHolder.set(button);
    }

    /**
     * Per-thread holder of the preview button.
     */
    public final static ThreadLocal buttonHolder = new ThreadLocal();

}
