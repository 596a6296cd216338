/*
 * Runs one shape puzzle screen whose grid grows level by level, using static fields that other
 * classes read and that outlive any one instance. onCreate reads levelSizes[currentLevel] into
 * gridCols and gridRows, builds the board and starts a Ticker that keeps calling updateSound. When
 * another part sets playNextSound, updateSound plays the next music track and calls advanceLevel,
 * which moves to the next grid size and shows an interstitial through ActivityHelper. onMessage,
 * the ActivityHelper callback, rebuilds the board. Leaving the level by back key or after the last
 * level goes through exitLevel, and onDestroy saves maxLevel to preferences.
 */
package com.bradezo.gamespack.shape;

import android.app.Activity;
import android.content.Context;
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

import b3.ActivityHelper;
import b3.DisplayHelper;
import b3.Ticker;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import f3.GameSettings;
import f3.LayoutIds;
import f3.ResourceIds;
import f3.ViewIds;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * <p>
 * Description:
 * Shape view presentation.
 * </p>
 */
public class ShapeMain extends Activity implements ActivityHelper.ActivityCallback
{
    /**
     * Moves currentLevel on by one and loads the next grid size; from the last row of levelSizes
     * it leaves the screen instead.
     */
    private void advanceLevel()
    {
        // levelSizes has 100 rows, so at currentLevel 99 the test 99 + 1 == 100 holds and the
        // level closes without moving past the table.
        if (currentLevel + 1 == levelSizes.length)
        {
            showSilhouette = true;
            exitLevel();
            return;
        }
        currentLevel += 1;
        // maxLevel only grows, and levels.needsRefresh is raised only when a level is reached for
        // the first time.
        if (currentLevel > maxLevel)
        {
            maxLevel = currentLevel;
            levels.needsRefresh = true;
        }

        // Column 0 of each row is the column count and column 1 the row count, so level 20 gives 5
        // columns and 6 rows.
        gridCols = levelSizes[currentLevel][0];
        gridRows = levelSizes[currentLevel][1];

        // listIndex wraps to 0 once it would reach pieceIds.size(); with 5 pieces, 4 becomes 0,
        // and so does any value already past the end, such as 7 set by onCreate at level 7.
        if (listIndex + 1 < GameSettings.pieceIds.size())
            listIndex += 1;
        else
            listIndex = 0;

        showInterstitial();
    }

    private void loadBannerAd()
    {
        adView = new AdView(this);
        // Start.setupBannerAd returns the banner height, which is kept in the static bannerHeight.
        bannerHeight = Start.setupBannerAd(LayoutIds.shapeAdLayout,
                LayoutIds.shapeLayout, adView, this);
    }

	/**
	 * Stores the view in a ThreadLocal, so only code running on the calling thread can read it
	 * back.
	 */
	public void setShapeView(ShapeView shapeView)
	{
		shapeViewHolder.set(shapeView);
	}

    private void clearBackground() {
        if (backgroundView != null)
            backgroundView.setBackgroundResource(0);
    }

    public void setButton(View button)
	{
		buttonHolder.set(button);
	}

    /**
     * Run on each Ticker tick, it consumes the playNextSound and pendingSfx flags; each flag is
     * cleared before it is acted on, so one request is handled once.
     */
    private void updateSound() {
        try {
            if (GameSettings.soundEnabled) {
                if (playNextSound) {
                    playNextSound = false;
                    showSilhouette = false;
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    // The previous player is released first so only one music player is held;
                    // MediaPlayer.create can return null, which the following checks allow for.
                    mediaPlayer = MediaPlayer
                            .create(this, GameSettings.musicTracks[soundIndex]);
                    // soundIndex cycles through musicTracks, so with 3 tracks it runs 0, 1, 2, 0.
                    if (++soundIndex == GameSettings.musicTracks.length)
                        soundIndex = 0;

                    if (mediaPlayer != null)
                        mediaPlayer.start();
                    advanceLevel();
                }

                // The pending sound replaces mediaPlayer; the old player is either left to finish
                // or released at once.
                if (pendingSfx) {
                    pendingSfx = false;
                    // A sound still playing, such as a win's, releases itself when it ends
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    else if (mediaPlayer != null)
                        mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(this,
                            ResourceIds.pendingSound);
                    if (mediaPlayer != null)
                        mediaPlayer.start();
                }
            } else  {
                // With sound off, no player is made, but soundIndex still cycles and the level
                // still advances, so progress matches the sound-on path.
                if (playNextSound) {
                    playNextSound = false;
                    showSilhouette = false;
                    if (++soundIndex == GameSettings.musicTracks.length)
                        soundIndex = 0;
                    advanceLevel();
                }

                if (pendingSfx)
                    pendingSfx = false;
            }
        } catch (Exception e) {
            // Any failure in media handling is printed and the tick ends; the next tick runs as
            // usual.
            e.printStackTrace();
        }
    }

    private void onPickerClick(View v) {
        openColorPicker();
    }

    /**
     * Setting the field to null after release keeps later null checks in updateSound and here from
     * reaching a released player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews() {
        loadBannerAd();

		shapeView = findViewById(ViewIds.shapeView);
        backgroundView = findViewById(ViewIds.backgroundView);
        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        // The picker button is given a square size of one eighth of the screen width, for example
        // 135 by 135 pixels on a 1080 pixel wide screen.
        params.width = displayMetrics.widthPixels / 8;
        params.height = displayMetrics.widthPixels / 8;

        // Tapping the background view opens the colour picker that sets paintColor.
        backgroundView.setOnClickListener(this::onPickerClick);
    }

    /**
     * Callback registered through ActivityHelper.init in onCreate; it shows the silhouette again,
     * picks the background from pieceIds by listIndex modulo its size, rebuilds the board for the
     * current gridCols and gridRows and redraws.
     */
    @Override
    public void onMessage(String info) {
        showSilhouette = true;
        currentBackground = (GameSettings.pieceIds.get(listIndex % GameSettings.pieceIds.size()));
        shapeView.buildBoard();
        shapeView.invalidate();
    }

	public void showInterstitial()
	{
        ActivityHelper.show(this);
	}

    /**
     * These statics keep their values across instances in the same process, so a new ShapeMain
     * starts from the last currentLevel.
     */
    public static int currentLevel = 0;
	public static int currentBackground;
    public static int maxLevel = 0;
    public static int listIndex;

    public void openColorPicker()
    {
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, paintColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog)
                    {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color)
                    {
                        // The chosen colour is stored in the static paintColor and the shape view
                        // redraws to show it.
                        paintColor = color;
                        if (shapeView != null)
                            shapeView.invalidate();
                    }
                });

        colorPicker.show();
    }

    public static int gridRows;
    public static int gridCols;

    /**
     * Frees the ad, background and player before finishing; clearBackground must run before
     * backgroundView is nulled, since it checks that field.
     */
    public void exitLevel()
    {
        Start.destroyAd(adView);
        clearBackground();
        releasePlayer();
        setResult(RESULT_OK);
        backgroundView = null;
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            // Each setup step sits inside one try block; a NullPointerException anywhere ends the
            // activity with RESULT_OK.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();

            ActivityHelper.init(this, this);

            configuration = getResources().getConfiguration();
            System.gc();

            displayMetrics = DisplayHelper.getDisplayMetrics(getWindowManager());
            screenHeightPixels = displayMetrics.heightPixels;
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Grid size and background come from the static currentLevel, so the screen opens at
            // whatever level was set before launch.
            gridCols = levelSizes[currentLevel][0];
            gridRows = levelSizes[currentLevel][1];
            listIndex = currentLevel;
            currentBackground = GameSettings.pieceIds.get(currentLevel % GameSettings.pieceIds.size());
            // The Ticker drives updateSound repeatedly; onPause stops it and onResume starts it
            // again.
            timer = new Ticker(500, this::updateSound);
            timer.setDelay(500);
            timer.start();
            // initViews must run before the block below, which uses the views it looks up.
            initViews();

            try {
                setShapeView(shapeView);
                setButton(backgroundView);
                shapeView.buildBoard();
            } catch(OutOfMemoryError exception) {
                // If building the board runs out of memory, it is tried once more after a garbage
                // collection request; a second failure finishes the activity.
                System.gc();

                try {
                    setShapeView(shapeView);
                    setButton(backgroundView);
                    shapeView.buildBoard();
                } catch(OutOfMemoryError oome2) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } catch (NullPointerException exception) {
            setResult(RESULT_OK);
            finish();
        }
    }

	@Override
	public void onDestroy()
	{
		// Saves maxLevel under "ShapeLastOpenLevel" and frees the board's resources; a
		// NullPointerException here is ignored.
		super.onDestroy();

        try {
            GameSettings.editor.putInt("ShapeLastOpenLevel", ShapeMain.maxLevel);
            GameSettings.editor.commit();

            if (shapeView != null)
                shapeView.recycleResources();
            shapeView = null;
            System.gc();
        } catch (NullPointerException exception) {
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key leaves through exitLevel, so ad, player and background are freed and
        // RESULT_OK is set.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitLevel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onPause()
	{
        Start.pauseAd(adView);
		super.onPause();
        // Stopping the timer stops updateSound, so no sound plays and no level advances while
        // paused.
        if (timer != null)
            timer.stop();
	}

    @Override
    public void onResume()
    {
		super.onResume();

        Start.resumeAd(adView);
		// The background view gets GameSettings.previewId again, since exitLevel clears it to 0.
		if (backgroundView != null)
			backgroundView.setBackgroundResource(GameSettings.previewId);

        if (timer != null)
            timer.start();
    }

    @Override
    public void onStop()
    {
        // The player is released on stop, so no music continues when the screen is hidden.
        releasePlayer();
        super.onStop();
    }

    static DisplayMetrics displayMetrics;
    ShapeView shapeView;
    public View backgroundView;
    public static int screenHeightPixels = 0;
    public static int bannerHeight = 0;
    public static float ratio = 0.3f;
    MediaPlayer mediaPlayer;
    Configuration configuration;
    Ticker timer;
    public static int soundIndex = 0;
    /**
     * Set outside this class to ask for the next track and level; updateSound clears it.
     */
    public static boolean playNextSound = false;
    public static boolean showSilhouette = true;
    public static boolean pendingSfx = false;
    /**
     * Opening colour in ARGB form, used as the picker's starting value and replaced by each colour
     * chosen.
     */
    public static int paintColor = 0xFF00243D;
    public static final ThreadLocal<View> shapeViewHolder = new ThreadLocal<>();
    public static final ThreadLocal<View> buttonHolder = new ThreadLocal<>();
    static Random random;
	private AdView adView;
    /**
     * One row per level, 100 in all, each holding columns then rows; the size grows every five
     * levels and stays 12 by 12 for the last fifteen.
     */
    public static int[][] levelSizes =
    {
        {2,2},{2,2},{2,2},{2,2},{2,2}, //00-04
        {3,3},{3,3},{3,3},{3,3},{3,3}, //05-09
        {4,4},{4,4},{4,4},{4,4},{4,4}, //10-14
        {5,5},{5,5},{5,5},{5,5},{5,5}, //15-19
        {5,6},{5,6},{5,6},{5,6},{5,6}, //20-24
        {6,6},{6,6},{6,6},{6,6},{6,6}, //25-29
        {6,7},{6,7},{6,7},{6,7},{6,7}, //30-34
        {7,7},{7,7},{7,7},{7,7},{7,7}, //35-39
        {7,8},{7,8},{7,8},{7,8},{7,8}, //40-44
        {8,8},{8,8},{8,8},{8,8},{8,8}, //45-49
        {8,9},{8,9},{8,9},{8,9},{8,9}, //50-54
        {9,9},{9,9},{9,9},{9,9},{9,9}, //55-59
        {9,10},{9,10},{9,10},{9,10},{9,10}, //60-64
        {10,10},{10,10},{10,10},{10,10},{10,10}, //65-69
        {10,11},{10,11},{10,11},{10,11},{10,11}, //70-74
        {11,11},{11,11},{11,11},{11,11},{11,11}, //75-79
        {11,12},{11,12},{11,12},{11,12},{11,12}, //80-84
        {12,12},{12,12},{12,12},{12,12},{12,12}, //85-89
        {12,12},{12,12},{12,12},{12,12},{12,12}, //90-94
        {12,12},{12,12},{12,12},{12,12},{12,12}  //95-99
    };

    public static String adTagPrefix = "ADMOB::";
}
