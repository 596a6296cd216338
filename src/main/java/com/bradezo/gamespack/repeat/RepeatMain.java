/*
 * Runs a memory game on a grid. A Ticker built with 500 calls advanceState, which plays the
 * sequence one cell per tick in SHOW and enables RepeatView in START. After a pause in WIN or
 * GAME_OVER it either replays the sequence or moves up a level. A win goes through
 * ActivityHelper.show to onMessage, which builds the next level. State is held in public static
 * fields; setupLevel must run before showSequence and needs adHeight set.
 */
package com.bradezo.gamespack.repeat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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

import java.util.Random;

public class RepeatMain extends Activity implements ActivityHelper.ActivityCallback {

    public static final ThreadLocal<RepeatView> repeatViewHolder = new ThreadLocal<>();

    static Random random;
    public static int adHeight;
    /**
     * level indexes both levelTable and sequenceLengths, 16 entries each; highestLevel is the best
     * reached and is saved as RepeatLastOpenLevel.
     */
    public static int level, highestLevel;
    public static GameState state;
    public static int cellWidth;
    public static int cellHeight;
    public static int topOffset;
    public static int columns;
    public static int rows;
    public static int gridWidth = 6;
    public static int gridHeight = 6;
    public static RepeatCell[][] cellStates;
    public static int[][] cellValues;
    public static Bitmap[][] cellBitmaps;
    public static Bitmap correctBitmap;
    public static Bitmap incorrectBitmap;
    public static Paint textPaint;
    // cells to repeat: x = row, y = column
    public static Point[] sequence;
    /**
     * Position in sequence of the cell to hit next; set to 0 by showSequence and again when the
     * demo ends.
     */
    public static int sequenceIndex;
    // step of the demo, then ticks the win or game-over picture has been shown
    static int step;

    private AdView adView;
    private RepeatView view;
    Ticker timer;

    // {columns, rows} of each level
    public static int[][] levelTable = {
            {2, 2}, {2, 2}, {3, 2}, {3, 3},
            {3, 3}, {3, 3}, {4, 3}, {4, 4},
            {4, 4}, {4, 4}, {4, 5}, {5, 5},
            {5, 5}, {5, 6}, {6, 6}, {6, 6}};

    // how many cells the player repeats at each level
    public static int[] sequenceLengths = {2, 3, 3, 3, 4, 5, 5, 5, 6, 7, 7, 7, 8, 8, 9, 10};

    private void advanceState() {
        // Each demo tick clears every cell to FACE and marks only sequence[step], so one cell
        // shows at a time. The tick after the last mark leaves all cells clear, resets step and
        // sequenceIndex, enables the view and moves to START.
        if (state == GameState.SHOW) {
            // the demo marks one cell of the sequence a tick
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < columns; c++)
                    cellStates[r][c] = RepeatCell.FACE;
            if (step < sequence.length) {
                cellStates[sequence[step].x][sequence[step].y] = RepeatCell.INCORRECT;
                step++;
            } else {
                step = 0;
                sequenceIndex = 0;
                RepeatView.enabled = true;
                state = GameState.START;
            }
        } else if (state != GameState.START && ++step > 3) {
            // Reached once step passes 3 in WIN or GAME_OVER, which is the fourth tick when step
            // starts at 0. A game over replays the same sequence, since only setupLevel rebuilds
            // it.
            if (state == GameState.GAME_OVER) {
                showSequence();
            } else {
                if (level < levelTable.length - 1)
                    level++;
                if (level > highestLevel) {
                    highestLevel = level;
                    levels.needsRefresh = true;
                    // Saved only when a level beyond highestLevel is reached, with
                    // levels.needsRefresh set alongside.
                    GameSettings.editor.putInt("RepeatLastOpenLevel", highestLevel);
                    GameSettings.editor.commit();
                }
                // show() runs onMessage on the main thread, which sets up the new level and starts
                // its demo; until then state stays WIN.
                ActivityHelper.show(this);
            }
        }
        view.invalidate();
    }

    private void showSequence() {
        RepeatView.enabled = false;
        step = 0;
        sequenceIndex = 0;
        state = GameState.SHOW;
    }

    @Override
    public void onMessage(String t) {
        setupLevel();
        showSequence();
        view.invalidate();
    }

    public void setupLevel() {
        columns = levelTable[level][0];
        rows = levelTable[level][1];

        DisplayMetrics metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
        // Leaves 30 dp above the grid and the banner's height below. For 1080×1920 at density 3, a
        // 150-pixel banner and 3×2 cells: topOffset 90, cells 360 wide and (1920 - 90 - 150) / 2 =
        // 840 high.
        topOffset = (int) (30 * metrics.density);
        cellWidth = metrics.widthPixels / columns;
        cellHeight = (metrics.heightPixels - topOffset - adHeight) / rows;
        // pictures are as wide as a cell, or as high where the cells are wider than high
        int side = Math.min(cellWidth, cellHeight);
        correctBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                GameSettings.cardBackId), side, cellHeight, true);
        incorrectBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                GameSettings.frameIncorrectId), side, cellHeight, true);
        Bitmap icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                GameSettings.repeatIconId), side, cellHeight * 3 / 4, true);

        cellBitmaps = new Bitmap[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                cellStates[r][c] = RepeatCell.FACE;
                cellBitmaps[r][c] = icon;
            }
        }

        // a new random sequence, never the same cell twice in a row
        sequence = new Point[sequenceLengths[level]];
        // Every level has at least four cells, so the retry always finds a cell other than the
        // previous one; a cell may still come back later in the sequence.
        for (int i = 0; i < sequence.length; i++) {
            do {
                sequence[i] = new Point(random.nextInt(rows), random.nextInt(columns));
            } while (i > 0 && sequence[i].equals(sequence[i - 1]));
        }
    }

    public void exitLevel() {
        timer.stop();
        Start.destroyAd(adView);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers this activity as the callback, so a win reaches onMessage.
        ActivityHelper.init(this, this);
        random = new Random();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);

        adView = new AdView(this);
        // adHeight has to be known before setupLevel, which subtracts it from the grid's height.
        adHeight = Start.setupBannerAd(LayoutIds.repeatAdLayout, LayoutIds.repeatLayout, adView, this);
        view = findViewById(ViewIds.repeatView);
        repeatViewHolder.set(view);

        setupLevel();
        showSequence();
        timer = new Ticker(500, this::advanceState);
        timer.start();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLevel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Start.pauseAd(adView);
        super.onPause();
        // The ticker stops while paused and restarts in onResume, so neither the demo nor the win
        // pause advances off screen.
        timer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);
        timer.start();
    }

    public enum RepeatCell {
        FACE, CORRECT, INCORRECT
    }

    public enum GameState {
        SHOW, START, WIN, GAME_OVER
    }
}
