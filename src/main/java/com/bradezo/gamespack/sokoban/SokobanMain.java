package com.bradezo.gamespack.sokoban;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import f3.ViewIds;

import sokoban.SokobanLevels;

/**
 * ---------------------------------------------------------------------------
 * SokobanMain.java
 * --------------
 * Main activity for the Sokoban game: push every box onto a target.
 * <p>
 * This activity is responsible for:
 * - The restart button
 * - Checking for a solved board, playing a winning sound
 * - Switching and unlocking levels
 * <p>
 * SokobanView draws the board and moves the player.
 * ---------------------------------------------------------------------------
 */
public class SokobanMain extends Activity implements ActivityHelper.ActivityCallback {

    public static int currentLevel;                       // Level being played; set by levels
    public static int lastOpenLevel;                      // Highest unlocked level; read by Start and levels
    /**
     * Static, so the winning tracks go on in turn across levels and launches.
     */
    public static int songIndex = 0;

    SokobanView sokobanView;
    Ticker ticker;                                        // Checks for a solved board
    MediaPlayer player;                                   // Winning sound player
    private AdView adView;                                // AdMob banner ad view

    /**
     * Opens the next level, saving it when it is beyond lastOpenLevel.
     */
    private void advanceLevel() {
        // The last level is done: close the game.
        if (currentLevel + 1 == SokobanLevels.LEVELS.size()) {
            exitActivity();
            return;
        }
        currentLevel++;
        // Only a new best is saved, under SokobanLastOpenLevel.
        if (currentLevel > lastOpenLevel) {
            lastOpenLevel = currentLevel;
            levels.needsRefresh = true;
            GameSettings.editor.putInt("SokobanLastOpenLevel", lastOpenLevel);
            GameSettings.editor.commit();
        }
        sokobanView.loadLevel(currentLevel);

        ActivityHelper.show(this);
    }

    /**
     * Each tick checks the board; a solved board plays a track when sound is on, then moves on.
     */
    private void tickSolved() {
        if (!sokobanView.board.solved())
            return;
        if (GameSettings.soundEnabled) {
            // The last win's player is released before a new one is made, so only one is held.
            if (player != null)
                player.release();
            // MediaPlayer.create returns null when it can't make a player; the track index still
            // advances.
            player = MediaPlayer.create(this, GameSettings.musicTracks[songIndex]);
            // Cycles through the tracks: with 3 tracks the index goes 0, 1, 2, 0.
            songIndex = (songIndex + 1) % GameSettings.musicTracks.length;
            if (player != null)
                player.start();
        }
        // Moves on whether or not a sound played.
        advanceLevel();
    }

    @Override
    public void onMessage(String s) {
    }

    public void exitActivity() {
        // Done with this game: close activity.
        ticker.stop();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait orientation, music volume stream and full screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityHelper.init(this, this);
        adView = new AdView(this);
        Start.setupBannerAd(LayoutIds.sokobanAdLayout, LayoutIds.sokobanLayout, adView, this);

        sokobanView = findViewById(ViewIds.sokobanView);
        // Opens at the level held in the static currentLevel.
        sokobanView.loadLevel(currentLevel);

        // The restart button, W/8 high, sets the level up again.
        View restartButton = findViewById(ViewIds.restart);
        // One eighth of the screen width: 135 px on a 1080 px wide screen.
        restartButton.getLayoutParams().height = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 8;
        // A restart only reloads the level; the unlocked level is untouched.
        restartButton.setOnClickListener(v -> sokobanView.loadLevel(currentLevel));

        // Created here but started only in onResume, which always follows onCreate.
        ticker = new Ticker(500, this::tickSolved);
    }

    @Override
    public void onDestroy() {
        Start.destroyAd(adView);
        // A player still held from the last win is released with the activity.
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Start.pauseAd(adView);
        super.onPause();
        ticker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);
        ticker.start();
    }
}

// EOF
