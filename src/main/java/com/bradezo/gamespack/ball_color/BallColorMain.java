/*
 * Runs a colour-counting game: the drawing thread spawns balls and tallies their colour indices,
 * and the player taps the button of the colour that has the most balls. Round state lives in
 * static fields shared with BallColorThread and BallColorView. onCreate sizes the ball bitmaps and
 * builds one square button per ball drawable. A click sets won or lost, and a Ticker calls
 * checkResult to act on those flags. A win advances currentLevel and a loss replays it; both go
 * through resetLevel, which stops the game thread and starts a new round on it, and onDestroy
 * stores highestLevel.
 */
package com.bradezo.gamespack.ball_color;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import b3.DisplayHelper;
import b3.Ticker;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import f3.GameSettings;
import f3.LayoutIds;
import f3.ViewIds;

import java.util.Random;

public class BallColorMain extends Activity {

    /**
     * Set by resetLevel and cleared by BallColorThread.createBalls; while it is true, drawFrame
     * removes balls instead of drawing them.
     */
    static boolean resetting;
    public static Bitmap[] ballBitmaps;
    public static Paint ballPaint;
    public static int ballCount;
    /**
     * Base ball dimension in pixels: bitmaps are drawn at a quarter of it, and each Ball is built
     * with a sixth of it.
     */
    public static int ballSize;
    public static int colorCount;
    public static int matchCount;
    /**
     * Per-colour ball tallies for the current round, indexed like GameSettings.ballDrawables and
     * filled by createBalls.
     */
    public static int[] ballColorCounts;
    /**
     * True for every colour whose tally equals the round's maximum, so on a tie more than one
     * button wins.
     */
    public static boolean[] maxColorFlags;
    public static Paint textPaint;
    public static int scaledTextSize;
    /**
     * won and lost are set by button clicks and cleared by resetLevel; checkResult acts on them,
     * and drawFrame overlays the win or lose bitmap while they are set.
     */
    public static boolean won;
    public static boolean lost;
    /**
     * Row index into levelConfig; nextLevel clamps it to the last row.
     */
    public static int currentLevel;
    public static int highestLevel;
    static Random random;
    //                              ball, color,  match
    public static int[][] levelConfig = {{10, 4, 4}, {15, 4, 4}, {20, 4, 4}, {25, 4, 4}, {30, 4, 4}, {35, 4, 4},
            {40, 4, 4}, {45, 4, 4}, {50, 4, 4}, {55, 4, 4}, {10, 5, 5}, {15, 5, 5}, {20, 5, 5}, {25, 5, 5},
            {30, 5, 5}, {35, 5, 5}, {40, 5, 5}, {45, 5, 5}, {50, 5, 5}, {55, 5, 5}, {10, 6, 6}, {15, 6, 6},
            {20, 6, 6}, {25, 6, 6}, {30, 6, 6}, {35, 6, 6}, {40, 6, 6}, {45, 6, 6}, {50, 6, 6}, {55, 6, 6},
            {10, 7, 7}, {15, 7, 7}, {20, 7, 7}, {25, 7, 7}, {30, 7, 7}, {35, 7, 7}, {40, 7, 7}, {45, 7, 7},
            {50, 7, 7}, {55, 7, 7}, {10, 8, 8}, {15, 8, 8}, {20, 8, 8}, {25, 8, 8}, {30, 8, 8}, {35, 8, 8},
            {40, 8, 8}, {45, 8, 8}, {50, 8, 8}, {55, 8, 8}, {10, 9, 9}, {15, 9, 9}, {20, 9, 9}, {25, 9, 9},
            {30, 9, 9}, {35, 9, 9}, {40, 9, 9}, {45, 9, 9}, {50, 9, 9}, {55, 9, 9}, {10, 10, 10}, {15, 10, 10},
            {20, 10, 10}, {25, 10, 10}, {30, 10, 10}, {35, 10, 10}, {40, 10, 10}, {45, 10, 10}, {50, 10, 10},
            {55, 10, 10}, {10, 11, 11}, {15, 11, 11}, {20, 11, 11}, {25, 11, 11}, {30, 11, 11}, {35, 11, 11},
            {40, 11, 11}, {45, 11, 11}, {50, 11, 11}, {55, 11, 11}, {10, 12, 11}, {15, 12, 11}, {20, 12, 11},
            {25, 12, 11}, {30, 12, 11}, {35, 12, 11}, {40, 12, 11}, {45, 12, 11}, {50, 12, 11}, {55, 12, 11},
            {10, 13, 11}, {15, 13, 11}, {20, 13, 11}, {25, 13, 11}, {30, 13, 11}, {35, 13, 11}, {40, 13, 11},
            {45, 13, 11}, {50, 13, 11}, {55, 13, 11}, {10, 14, 11}, {15, 14, 11}, {20, 14, 11}, {25, 14, 11},
            {30, 14, 11}, {35, 14, 11}, {40, 14, 11}, {45, 14, 11}, {50, 14, 11}, {55, 14, 11}, {10, 15, 11},
            {15, 15, 11}, {20, 15, 11}, {25, 15, 11}, {30, 15, 11}, {35, 15, 11}, {40, 15, 11}, {45, 15, 11},
            {50, 15, 11}, {55, 15, 11}};
    public static String adLogPrefix = "ADMOB::";
    public static int adHeight;
    /**
     * Side length of each square colour button, set in onCreate; BallColorThread.setSize subtracts
     * it from the play area height.
     */
    public static int buttonSize;
    /**
     * Column indices into each levelConfig row: ball count, base colour count, match count. The
     * table has 120 rows, the ball counts 10 to 55 in steps of 5 for each base colour count from 4
     * to 15, so the highest level index is 119.
     */
    volatile static int indexBalls = 0;
    volatile static int indexColors = 1;
    volatile static int indexMatch = 2;

    public Button[] buttons;
    Ticker ticker;
    private AdView adView;

    private void initAd() {
        adView = new AdView(this);
        adHeight = Start.setupBannerAd(LayoutIds.adHolder, LayoutIds.countLayout, adView, this);
    }

    /**
     * Button ids equal colour indices, so the id selects that colour's max flag; the outcome is
     * only acted on at the next checkResult.
     */
    private static void onButtonClicked(View v) {
        if (maxColorFlags[v.getId()]) {
            won = true;
        } else {
            lost = true;
        }
    }

    /**
     * won is handled first, and nextLevel clears both flags through resetLevel, so one call never
     * handles both outcomes.
     */
    private void checkResult() {
        if (won) {
            nextLevel();
        }

        if (lost) {
            resetLevel();
        }
    }

    /**
     * Reloads the current row, zeroes the tallies and clears both flags, then stops and restarts
     * the round on the existing game thread; stopGame sleeps one second on the calling thread
     * first. A NullPointerException in the reload finishes the activity.
     */
    public void resetLevel() {
        try {
            ballCount = levelConfig[currentLevel][indexBalls];
            matchCount = levelConfig[currentLevel][indexMatch];
            // twice the colours on a larger screen, as in onCreate
            colorCount = levelConfig[currentLevel][indexColors] * (DisplayHelper.getDisplayMetrics().widthPixels > 480 ? 2 : 1);

            for (int i = 0; i < GameSettings.ballDrawables.size(); i++) {
                ballColorCounts[i] = 0;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            finish();
        }

        // Raised before stopping so the draw loop drops the old balls; createBalls clears it when
        // the new round is built.
        resetting = true;
        lost = false;
        won = false;

        try {
            BallColorView.stopGame();
            BallColorView.startGame();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    public void nextLevel() {
        // Clamped so the last row repeats: from index 119 the level stays 119.
        currentLevel = Math.min(currentLevel + 1, levelConfig.length - 1);
        // Only a new best is recorded and flags the level list for refresh; onDestroy saves it.
        if (currentLevel > highestLevel) {
            highestLevel = currentLevel;
            levels.needsRefresh = true;
        }
        resetLevel();
    }

    @Override
    public void onBackPressed() {
        // The game thread is stopped and released before the activity leaves.
        BallColorView.stopGame();
        BallColorView.releaseGame();
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            random = new Random();

            initAd();

            resetting = false;
            ballBitmaps = new Bitmap[GameSettings.ballDrawables.size()];
            if (DisplayHelper.getDisplayMetrics().widthPixels > 480) {
                // Integer division happens before scaling, so sizes step in multiples of 128: a
                // 1080-pixel width gives 1080 / 480 = 2, so 256, and 720 gives 1, so 128. Widths
                // of 480 or less use 64.
                ballSize = DisplayHelper.getDisplayMetrics().widthPixels / 480 * 128;
            } else {
                ballSize = 64;
            }
            for (int i = 0; i < GameSettings.ballDrawables.size(); i++) {
                // Each bitmap is ballSize / 4 square, e.g. 64 pixels when ballSize is 256;
                // drawFrame offsets it by ballSize / 8 to centre it on the ball.
                ballBitmaps[i] = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), GameSettings.ballDrawables.get(i)),
                        ballSize / 4, ballSize / 4, true);
            }
            ballPaint = new Paint();

            DisplayMetrics metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
            scaledTextSize = (int) (25 * metrics.density);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
            textPaint.setColor(Color.RED);

            ballCount = levelConfig[currentLevel][indexBalls];
            matchCount = levelConfig[currentLevel][indexMatch];
            // use bigger colorCount if we are on a larger screen
            if (DisplayHelper.getDisplayMetrics().widthPixels > 480) {
                colorCount = levelConfig[currentLevel][indexColors] * 2;
            } else {
                colorCount = levelConfig[currentLevel][indexColors];
            }

            buttons = new Button[GameSettings.ballDrawables.size()];
            LinearLayout[] layouts = new LinearLayout[GameSettings.ballDrawables.size()];
            RelativeLayout layout = findViewById(ViewIds.buttonLayout);

            // calculate button size
            int screenWidth = DisplayHelper.getDisplayMetrics().widthPixels;
            // The buttons split the full width evenly, e.g. 1080 / 8 = 135 pixels each for eight
            // drawables.
            int buttonSize = screenWidth / GameSettings.ballDrawables.size();

            // adjust height of button layouts to match button width
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = buttonSize;
            layout.setLayoutParams(params);
            RelativeLayout layoutHolder = findViewById(ViewIds.buttonLayoutHolder);
            params = layoutHolder.getLayoutParams();
            params.height = buttonSize;
            // set global var for button size
            BallColorMain.buttonSize = buttonSize;

            // Both arrays are sized by the drawable count, matching the button ids used to index
            // them.
            ballColorCounts = new int[GameSettings.ballDrawables.size()];
            maxColorFlags = new boolean[GameSettings.ballDrawables.size()];

            for (int i = 0; i < GameSettings.ballDrawables.size(); i++) {
                // create a layout to hold each button
                layouts[i] = new LinearLayout(this);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
                if (i > 0) {
                    // Each holder is placed right of the previous one to form a single row; the
                    // rule reads the id given to the previous holder one iteration earlier.
                    p.addRule(RelativeLayout.RIGHT_OF, layouts[i - 1].getId());
                }
                layouts[i].setLayoutParams(p);
                // Holder ids start at 100, which keeps them apart from the button ids 0 and up
                // while there are fewer than 100 drawables.
                layouts[i].setId(i + 100);
                // create buttons and set id (to reference which color)
                buttons[i] = new Button(this);
                buttons[i].setId(i);
                buttons[i].setBackgroundResource(GameSettings.ballDrawables.get(i));
                buttons[i].setOnClickListener(view -> onButtonClicked(view));

                // add button to its holder layout
                layouts[i].addView(buttons[i]);
                layout.addView(layouts[i]);
            }

            // The Ticker drives checkResult; onPause stops it and onResume starts it again, so no
            // outcome is handled while paused.
            ticker = new Ticker(1000, () -> checkResult());
            ticker.setDelay(1000);
            ticker.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        try {

            // The banner ad is torn down before the game resources.
            Start.destroyAd(adView);

            super.onDestroy();
            // stopGame sleeps one second before clearing the thread's running flag.
            BallColorView.stopGame();
            if (BallColorMain.textPaint != null) {
                BallColorMain.textPaint = null;
            }
            if (BallColorMain.ballPaint != null) {
                BallColorMain.ballPaint = null;
            }
            if (ticker != null) {
                ticker.stop();
                ticker = null;
            }
            BallColorView.releaseGame();
            // Stores the best level reached under "CountLastOpenLevel" so it outlives the
            // activity.
            GameSettings.editor.putInt("CountLastOpenLevel", highestLevel);
            GameSettings.editor.commit();
            System.gc();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {

        Start.pauseAd(adView);

        if (ticker != null) {
            ticker.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Start.resumeAd(adView);

        if (ticker != null) {
            ticker.start();
        }
    }
}
