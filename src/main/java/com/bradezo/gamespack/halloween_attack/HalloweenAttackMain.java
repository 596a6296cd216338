/*
 * Hosts the game's screen and keeps its level state in static fields that the game thread and view
 * read and change. onCreate sets a portrait, title-less window and a banner ad, builds scaled
 * enemy bitmaps and the status text paint, then loads the current level's values from levelTable.
 * startLevel reloads those values and restarts the view's game thread, and nextLevel advances the
 * level first. onDestroy halts and stops the game and saves highestLevel through
 * GameSettings.editor.
 */
package com.bradezo.gamespack.halloween_attack;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import b3.DisplayHelper;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import f3.GameSettings;
import f3.LayoutIds;

import java.util.Random;

public class HalloweenAttackMain extends Activity {

    /**
     * Rows are indexed by currentLevel, and the column constants below pick a value from a row.
     * Row 0, {20, 10, 9}, gives 20 enemies, a spawn value of 10 and 9 steps. Each block of rows
     * runs the enemy count from 20 to 40, and the spawn value drops from 10 to 4 from block to
     * block.
     */
    public static int[][] levelTable = {{20, 10, 9}, {21, 10, 9}, {22, 10, 9}, {23, 10, 9}, {24, 10, 9}, {25, 10, 9}, {26, 10, 9}, {27, 10, 9}, {28, 10, 9}, {29, 10, 9}, {30, 10, 9}, {31, 10, 9}, {32, 10, 9}, {33, 10, 9}, {34, 10, 9}, {35, 10, 9}, {36, 10, 9}, {37, 10, 9}, {38, 10, 9}, {39, 10, 9}, {40, 10, 9},
            {20, 9, 9}, {21, 9, 9}, {22, 9, 9}, {23, 9, 9}, {24, 9, 9}, {25, 9, 9}, {26, 9, 9}, {27, 9, 9}, {28, 9, 9}, {29, 9, 9}, {30, 9, 9}, {31, 9, 9}, {32, 9, 9}, {33, 9, 9}, {34, 9, 9}, {35, 9, 9}, {36, 9, 9}, {37, 9, 9}, {38, 9, 9}, {39, 9, 9}, {40, 9, 9},
            {20, 8, 9}, {21, 8, 9}, {22, 8, 9}, {23, 8, 9}, {24, 8, 9}, {25, 8, 9}, {26, 8, 9}, {27, 8, 9}, {28, 8, 9}, {29, 8, 9}, {30, 8, 9}, {31, 8, 9}, {32, 8, 9}, {33, 8, 9}, {34, 8, 9}, {35, 8, 9}, {36, 8, 9}, {37, 8, 9}, {38, 8, 9}, {39, 8, 9}, {40, 8, 9},
            {20, 7, 9}, {21, 7, 9}, {22, 7, 9}, {23, 7, 9}, {24, 7, 9}, {25, 7, 9}, {26, 7, 9}, {27, 7, 9}, {28, 7, 9}, {29, 7, 9}, {30, 7, 9}, {31, 7, 9}, {32, 7, 9}, {33, 7, 9}, {34, 7, 9}, {35, 7, 9}, {36, 7, 9}, {37, 7, 9}, {38, 7, 9}, {39, 7, 9}, {40, 7, 9},
            {20, 6, 9}, {21, 6, 9}, {22, 6, 9}, {23, 6, 9}, {24, 6, 9}, {25, 6, 9}, {26, 6, 9}, {27, 6, 9}, {28, 6, 9}, {29, 6, 9}, {30, 6, 9}, {31, 6, 9}, {32, 6, 9}, {33, 6, 9}, {34, 6, 9}, {35, 6, 9}, {36, 6, 9}, {37, 6, 9}, {38, 6, 9}, {39, 6, 9}, {40, 6, 9},
            {20, 5, 9}, {21, 5, 9}, {22, 5, 9}, {23, 5, 9}, {24, 5, 9}, {25, 5, 9}, {26, 5, 9}, {27, 5, 9}, {28, 5, 9}, {29, 5, 9}, {30, 5, 9}, {31, 5, 9}, {32, 5, 9}, {33, 5, 9}, {34, 5, 9}, {35, 5, 9}, {36, 5, 9}, {37, 5, 9}, {38, 5, 9}, {39, 5, 9}, {40, 5, 9},
            {20, 4, 9}, {21, 4, 9}, {22, 4, 9}, {23, 4, 9}, {24, 4, 9}, {25, 4, 9}, {26, 4, 9}, {27, 4, 9}, {28, 4, 9}, {29, 4, 9}, {30, 4, 9}, {31, 4, 9}, {32, 4, 9}, {33, 4, 9}, {34, 4, 9}, {35, 4, 9}, {36, 4, 9}, {37, 4, 9}, {38, 4, 9}, {39, 4, 9}, {40, 4, 9},};

    public static String adPrefix = "ADMOB::";
    /**
     * These are column indexes into a levelTable row.
     */
    static volatile int enemyCountColumn = 0;
    static volatile int spawnRateColumn = 1;
    static volatile int maxStepsColumn = 2;
    public static Bitmap[] enemyBitmaps;
    public static Bitmap[] smallEnemyBitmaps;
    public static int textBaseline;
    public static int enemiesLeft;
    public static int spawnLimit;
    public static int currentLevel;
    public static int highestLevel;
    public static int stepsTaken;
    public static int maxSteps;
    public static int tileSize;
    static Random random = null;
    public static Paint textPaint;
    public static Paint bitmapPaint;
    public static int adHeight;
    private AdView adView;

    public static void startLevel() {
        enemiesLeft = levelTable[currentLevel][enemyCountColumn];
        maxSteps = levelTable[currentLevel][maxStepsColumn];
        // The spawn value is doubled on displays wider than 480 pixels, so a spawn value of 10 at
        // width 720 gives 20.
        spawnLimit = levelTable[currentLevel][spawnRateColumn] * (DisplayHelper.getDisplayMetrics().widthPixels > 480 ? 2 : 1);
        stepsTaken = 0;
        // haltThread sleeps one second, clears the running flag and interrupts the thread.
        // startGame then calls startRun and start on the same thread object.
        HalloweenAttackView.haltThread();
        HalloweenAttackView.startGame();
    }

    public static void nextLevel() {
        // Math.min holds the index at the last row, so calling this on the final level replays
        // that level.
        currentLevel = Math.min(currentLevel + 1, levelTable.length - 1);

        // highestLevel only ever rises, and the levels flag is set only when a new highest level
        // is reached.
        if (currentLevel > highestLevel) {
            highestLevel = currentLevel;
            levels.needsRefresh = true;
        }

        startLevel();
    }

    private void setupAds() {
        adView = new AdView(this);
        // The returned height is subtracted from the surface height when the view sizes the game
        // thread.
        adHeight = Start.setupBannerAd(LayoutIds.attackAdLayout,
                LayoutIds.attackLayout, adView, this);
    }

    @Override
    public void onBackPressed() {
        HalloweenAttackView.haltThread();
        HalloweenAttackView.stopGame();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            random = new Random();

            setupAds();

            //construct enemy bitmaps for display
            enemyBitmaps = new Bitmap[GameSettings.enemyImages.size()];
            smallEnemyBitmaps = new Bitmap[GameSettings.enemyImages.size()];

            if (DisplayHelper.getDisplayMetrics().widthPixels > 480) {
                // Integer division keeps the tile a whole multiple of 64. At width 1080 it is 64 *
                // 2 = 128, and at width 900 it is 64 * 1 = 64.
                tileSize = 64 * (DisplayHelper.getDisplayMetrics().widthPixels / 480);
            } else {
                tileSize = 64;
            }

            //full-size and quarter-size bitmap for each enemy image
            for (int i = 0; i < GameSettings.enemyImages.size(); i++) {
                // Each image is decoded twice, once per size. The full tile is drawn for exploding
                // or hit enemies, and the quarter tile is drawn otherwise.
                enemyBitmaps[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameSettings.enemyImages.get(i)), tileSize, tileSize, true);
                // With a 128 tile, the small bitmap is 32 pixels square.
                smallEnemyBitmaps[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameSettings.enemyImages.get(i)), tileSize / 4, tileSize / 4, true);
            }

            //bitmap settings
            bitmapPaint = new Paint();

            final DisplayMetrics metrics = DisplayHelper.getDisplayMetrics(this.getWindowManager());
            textBaseline = (int) (metrics.density * 25);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
            textPaint.setColor(Color.RED);

            //build enemy count
            enemiesLeft = levelTable[currentLevel][enemyCountColumn];

            maxSteps = levelTable[currentLevel][maxStepsColumn];

            if (DisplayHelper.getDisplayMetrics().widthPixels > 480) {
                spawnLimit = (levelTable[currentLevel][spawnRateColumn] * 2);
            } else {
                spawnLimit = levelTable[currentLevel][spawnRateColumn];
            }

            stepsTaken = 0;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The ad is destroyed before the superclass call, and the game thread is halted
            // afterwards.
            Start.destroyAd(adView);
            super.onDestroy();

            HalloweenAttackView.haltThread();

            textPaint = null;
            bitmapPaint = null;

            HalloweenAttackView.stopGame();
            // The highest level reached is stored under a fixed key and committed at once.
            GameSettings.editor.putInt("AttackLastOpenLevel", highestLevel);
            GameSettings.editor.commit();

            System.gc();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses.
        Start.pauseAd(adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad is resumed only after the activity has resumed.
        Start.resumeAd(adView);
    }
}
