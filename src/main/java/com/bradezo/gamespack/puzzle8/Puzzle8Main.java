/*
 * Runs one sliding-picture puzzle session. onCreate picks the grid size and picture for
 * currentLevel from static fields, builds the picture dialog and starts a Ticker that calls
 * playNextSound every 500 ms. Puzzle8View reads columns, rows, pictureIndex, metrics and adHeight
 * from the static fields here, and it sets solved when the puzzle is finished. The ticker polls
 * that flag, optionally starts the next music track, and calls advanceLevel, which rebuilds the
 * same view at the next size. On the back key or after the last level, exitLevel finishes the
 * activity, and onDestroy saves lastOpenLevel.
 */
package com.bradezo.gamespack.puzzle8;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import b3.ActivityHelper;
import b3.DisplayHelper;
import b3.Ticker;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import f3.GameSettings;
import f3.ViewIds;
import f3.LayoutIds;

import java.util.Random;

public class Puzzle8Main extends android.app.Activity implements ActivityHelper.ActivityCallback {

    /**
     * Thread-local holders: a get only sees a value set on the same thread. Puzzle8View.initBoard
     * reads buttonHolder and builds nothing when it is empty.
     */
    public static final ThreadLocal viewHolder = new ThreadLocal();
    public static final ThreadLocal buttonHolder = new ThreadLocal();
    Puzzle8View boardView;

    // Levels
    public static int columns, rows, pictureIndex = 0, musicIndex = 0, pictureResId, currentLevel, lastOpenLevel;
    private static Dialog dialog;
    ImageView dialogImage;
    View buttonView;
    public static boolean solved = false;
    /**
     * Each entry is {columns, rows} for one level index, and each size repeats for five levels in
     * a row. There are 70 entries, so levels run from 0 to 69.
     */
    public static int[][] levelSizes = {{3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 4}, {3, 4}, {3, 4}, {3, 4},
            {3, 4}, {4, 3}, {4, 3}, {4, 3}, {4, 3}, {4, 3}, {4, 4}, {4, 4}, {4, 4}, {4, 4}, {4, 4}, {3, 5}, {3, 5}, {3, 5},
            {3, 5}, {3, 5}, {5, 3}, {5, 3}, {5, 3}, {5, 3}, {5, 3}, {4, 5}, {4, 5}, {4, 5}, {4, 5}, {4, 5}, {5, 4}, {5, 4},
            {5, 4}, {5, 4}, {5, 4}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {3, 6}, {3, 6}, {3, 6}, {3, 6}, {3, 6}, {4, 6}, {4, 6},
            {4, 6}, {4, 6}, {4, 6}, {5, 6}, {5, 6}, {5, 6}, {5, 6}, {5, 6}, {6, 5}, {6, 5}, {6, 5}, {6, 5}, {6, 5}, {6, 6}, {6, 6},
            {6, 6}, {6, 6}, {6, 6}};
    Ticker timer;

    // Sound
    android.media.MediaPlayer musicPlayer;

    // Ads
    private com.google.android.gms.ads.AdView adView;
    public static int adHeight;
    public static String adMobPrefix = "ADMOB::";

    // Screen real estate monitoring
    static DisplayMetrics metrics;
    // Configuration monitoring
    android.content.res.Configuration configuration;

    static java.util.Random random;

    @Override
    public void onMessage(String message) {
    }

    /**
     * Called from playNextSound after the solved flag has been cleared. On the last level it
     * leaves the activity instead: for example, currentLevel 69 plus 1 equals the 70 entries.
     * Otherwise it moves one level on, unlocks that level and flags the level list for refresh if
     * it was beyond lastOpenLevel, and sets the new grid size. These statics must be set before
     * the view's initBoard runs, because that method also picks the picture from the incremented
     * pictureIndex.
     */
    private void advanceLevel() {
        if (currentLevel + 1 == levelSizes.length) {
            exitLevel();
            return;
        }
        currentLevel++;
        if (currentLevel > lastOpenLevel) {
            lastOpenLevel = currentLevel;
            levels.needsRefresh = true;
        }
        columns = levelSizes[currentLevel][0];
        rows = levelSizes[currentLevel][1];
        pictureIndex++;
        boardView.initBoard();
        boardView.invalidate();
        ActivityHelper.show(this);
    }


    private void initAds() {
        adView = new com.google.android.gms.ads.AdView(this);
        // Start.setupBannerAd returns the height reserved for the banner, which Puzzle8View
        // subtracts from the screen height when it sizes the board.
        adHeight = Start.setupBannerAd(LayoutIds.puzzle8AdLayout, LayoutIds.puzzle8Layout, adView,
                this);
    }

    private void clearBackground() {
        if (buttonView != null) {
            buttonView.setBackgroundResource(0);
        }
    }

/**
 * Ticker callback, run every 500 ms while the ticker is running. It returns at once unless the
 * view has set solved, and clearing solved before advancing means one solve moves exactly one
 * level. With sound on, the previous player is released before the next track is created, so only
 * one player is held.
 */
private void playNextSound() {
// Errors here are ignored.
        try {
            if (GameSettings.soundEnabled) {
// If user wants music then manage the music
                if (!solved)
                    return;
                solved = false;
                if (musicPlayer != null)
                    musicPlayer.release();
                musicPlayer = android.media.MediaPlayer
                        .create(this,
                                GameSettings.musicTracks[musicIndex]);
                // With three tracks, the played indices run 0, 1, 2, 0 and so on.
                musicIndex++;
// Cycle through the tracks in order.
                if (musicIndex == GameSettings.musicTracks.length)
                    musicIndex = 0;
                // MediaPlayer.create returns null when the track cannot be prepared, so start is
                // only called on a real player.
                if (musicPlayer != null)
                    musicPlayer.start();
            } else {
                if (!solved)
                    return;
                solved = false;
            }
            // Reached only when solved was true, whether or not sound is enabled.
            advanceLevel();
        } catch (Exception ex) {
// Ignore
            ex.printStackTrace();
        }
    }

    /**
     * Closes the picture dialog when its image is tapped.
     */
    private void onDialogClick(View v) {
        dialog.dismiss();
        dialogImage.destroyDrawingCache();

    }

    // Shows the full picture when the button is clicked.
    private void onButtonClick(View v) {
        showDialog();
        if (boardView != null) {
            boardView.invalidate();

        }
    }

    /**
     * Must run before the view's initBoard, because it sets adHeight, metrics and the button size
     * that the view uses for the board height. The button is made square at one eighth of the
     * screen width, for example 135 px on a 1080 px screen. The layout params are changed in
     * place, and the view reads params.height directly.
     */
    private void initBoard() {
        initAds();
        android.view.ViewGroup.LayoutParams params;
        boardView = findViewById(ViewIds.puzzleBoard);
        buttonView=findViewById(ViewIds.pictureButton);
        params= buttonView.getLayoutParams();
        metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
        params.width = metrics.widthPixels/8;
        params.height= metrics.widthPixels/8;

        buttonView.setOnClickListener((View v) -> {onButtonClick(v);});

    }

    /**
     * Loads the current picture each time the dialog opens, so it still matches after
     * advanceLevel. Once exitLevel has cleared dialogImage, this returns without showing anything.
     */
    public void showDialog() {
        try {
            if (dialogImage == null) {
                return;
            } else
                dialogImage.setImageResource(pictureResId);

            if (dialog != null)
                dialog.show();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used both by the back key and by advanceLevel after the last level. It destroys the ad,
     * resets the button background, reports RESULT_OK and drops the dialog references before
     * finishing.
     */
    public void exitLevel() {
        Start.destroyAd(adView);
        clearBackground();
        setResult(RESULT_OK);
        buttonView = null;
        dialog = null;
        dialogImage = null;

        super.finish();
    }

    public void setBoardView(Puzzle8View view) {
        viewHolder.set(view);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A NullPointerException while setting up the statics, the ticker or the dialog finishes the
     * activity with RESULT_OK. Board building is then tried up to twice: an OutOfMemoryError
     * triggers a garbage collection and one retry. A second failure, or any other exception, also
     * finishes with RESULT_OK.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            // Control sound only on media stream
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Remove the title bar and go full screen
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();
            ActivityHelper.init(this, this);
            // Remember the current configuration
            configuration = getResources().getConfiguration();
            java.lang.System.gc();

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Initialize game related static members.
            columns = levelSizes[currentLevel][0];
            rows = levelSizes[currentLevel][1];
            pictureIndex = currentLevel;
            pictureResId = GameSettings.imageIds
                    .get(pictureIndex % GameSettings.imageIds.size());
            // The ticker only polls the solved flag; the level change itself happens in
            // playNextSound.
            timer = new Ticker(500,
                    this::playNextSound);

            timer.setDelay(500);
            timer.start();
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(GameSettings.tipLayoutId);
            // The image view is looked up in the dialog's own content view, not in the activity
            // layout.
            dialogImage = dialog.findViewById(GameSettings.imageViewId);
            dialogImage.setOnClickListener((View v) -> {onDialogClick(v);});


        } catch (NullPointerException ex) {
            this.setResult(RESULT_OK);
            this.finish();
            return;
        }
        try {
            initBoard();
            // The holders are filled before boardView.initBoard, which builds nothing while
            // buttonHolder is empty.
            setBoardView(boardView);
            setButton(buttonView);
            boardView.initBoard();
        } catch (java.lang.OutOfMemoryError e) {
            // If the OOM exception is generated, try garbage collection and rebuild
            System.gc();
            try {
                initBoard();
                setBoardView(boardView);
                setButton(buttonView);
                boardView.initBoard();
            } catch (java.lang.OutOfMemoryError ex) {
                // Exit safely from game level
                try {
                    this.setResult(RESULT_OK);
                    this.finish();
                } catch (NullPointerException ex2) {
                    this.setResult(RESULT_OK);
                    this.finish();
                }
            } catch (NullPointerException ex) {
                this.setResult(RESULT_OK);
                this.finish();
            }
        }// exception handling
        catch (Exception e) {

            try {
                this.setResult(RESULT_OK);
                this.finish();
            } catch (NullPointerException ex) {
                this.setResult(RESULT_OK);
                this.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Saves the highest unlocked level. If anything in this block is null, the remaining
            // cleanup is skipped.
            GameSettings.editor.putInt("Puzzle8LastOpenLevel",
                    lastOpenLevel);
            GameSettings.editor.commit();
            if (boardView != null) {
                boardView.recycle();
            }
            if (musicPlayer != null) {
                musicPlayer.release();
            }
            boardView = null;
            System.gc();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLevel();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onPause() {
        // Stopping the ticker while paused means a solve is only acted on after onResume restarts
        // it.
        Start.pauseAd(adView);
        super.onPause();
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);

        // Shows the preview image on the picture button; clearBackground removes it again in
        // exitLevel.
        if (buttonView != null) {
            buttonView
                    .setBackgroundResource(GameSettings.previewId);
        }
        if (timer != null) {
            timer.start();
        }

    }

    public void setButton(View view) { buttonHolder.set(view); }

}
