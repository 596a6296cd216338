/*
 * Runs a pairs-matching card game on a grid whose size comes from a table of levels. Nearly all
 * game data sits in static fields that MemoryView reads for drawing and writes when cards are
 * turned. onCreate allocates the board arrays, starts a Ticker whose callback is advanceState, and
 * calls setupLevel to build scaled card bitmaps and a shuffled layout. advanceState moves the
 * GameState from PLAY through COMPLETE, where the best try count is stored, to FINISHED, where
 * bitmaps are freed and the next level size is chosen; onMessage, the ActivityHelper callback,
 * rebuilds the board. Progress is written to GameSettings.editor in onDestroy.
 */
package com.bradezo.gamespack.memory;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import b3.ActivityHelper;
import b3.BitmapLoader;
import b3.DisplayHelper;
import b3.Ticker;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import f3.GameSettings;
import f3.LayoutIds;
import f3.ViewIds;

import java.util.Random;

public class MemoryMain extends Activity implements ActivityHelper.ActivityCallback {

    /**
     * ThreadLocal holding the view passed to bindView; each thread sees only the value it set
     * itself.
     */
    public static final ThreadLocal<MemoryView> viewHolder = new ThreadLocal<>();
    /**
     * Static reference that advanceState and MemoryView.FlipHandler use to request redraws;
     * exitLevel releases and clears it.
     */
    static MemoryView view;

    static Random random;
    public static int adHeight;
    /**
     * currentLevel is a 0-based index into levelSizes, shown to the player as currentLevel + 1;
     * highestLevel is the furthest index reached and is saved as LastOpenLevel.
     */
    public static int currentLevel, highestLevel;
    public static GameState state;
    public static int cellWidth;
    public static int cellHeight;
    public static int headerHeight;
    public static int columns;
    public static int rows;
    public static int maxColumns = 13;
    public static int maxRows = 13;
    /**
     * Indexed as [row][column] and allocated 13 by 13 in onCreate, so every level in levelSizes
     * fits without reallocation.
     */
    public static CellState[][] board;
    /**
     * Holds for each cell the index of its picture in faceBitmaps; after setupLevel each index
     * appears in exactly two cells.
     */
    public static int[][] cardFaces;
    public static Bitmap[] faceBitmaps;
    public static Bitmap cardBack;
    public static Paint paint;
    public static int tries;
    /**
     * Fewest tries per level index, where 0 means no finished game is recorded yet.
     */
    public static int[] bestTries;
    /**
     * Cards not yet matched; MemoryView subtracts 2 for each found pair.
     */
    public static int remainingTiles;
    public static String adTag = "ADMOB::";

    private AdView adView;
    public Context context;
    Ticker timer;
    Configuration configuration;

    /**
     * Each entry is {columns, rows}, and every product is even so the cards split into pairs, e.g.
     * {3, 2} gives 6 cells and 3 pairs.
     */
    public static int[][] levelSizes = {
            {2, 2},
            {3, 2},
            {2, 3},
            {2, 4},
            {4, 2},
            {4, 3},
            {3, 4},
            {4, 4},
            {5, 4},
            {4, 5},
            {6, 4},
            {4, 6},
            {6, 5},
            {5, 6},
            {6, 6},
            {7, 6},
            {6, 7},
            {8, 6},
            {6, 8},
            {8, 7},
            {7, 8},
            {6, 9},
            {9, 6},
            {8, 8},
            {8, 9},
            {9, 8},
            {7, 10},
            {10, 7},
            {8, 10},
            {10, 8},
            {9, 10},
            {10, 9},
            {10, 10},
            {11, 8},
            {8, 11},
            {10, 11},
            {11, 10},
            {10, 12},
            {12, 10},
            {10, 13},
            {13, 10},
            {11, 12},
            {12, 11},
            {12, 12}};

    private void initAds() {
        adView = new AdView(this);
        // The returned banner height is subtracted from the screen height in setupLevel when
        // sizing cells.
        adHeight = Start.setupBannerAd(LayoutIds.memoryAdLayout, LayoutIds.memoryLayout, adView, this);
    }

    /**
     * Steps the level through its end states, one step per call; any exception is swallowed, so a
     * failed step is retried on a later call.
     */
    private void advanceState() {
        try {
            if (remainingTiles == 0) {
                state = GameState.COMPLETE;
                // Setting -1 stops the zero test from firing again on the next call, since the
                // count is not touched again until setupLevel.
                remainingTiles = -1;
            }
            if (state == GameState.COMPLETE) {
                state = GameState.FINISHED;
                // A zero entry means no record, so the first result is stored as is; later results
                // replace it only when fewer tries were used.
                if (bestTries[currentLevel] == 0)
                    bestTries[currentLevel] = tries;
                else if (tries < bestTries[currentLevel])
                    bestTries[currentLevel] = tries;
                view.invalidate();
            } else if (state == GameState.FINISHED) {
                // rows * columns / 2 is the length setupLevel gave faceBitmaps, so every face
                // bitmap is recycled before columns and rows change below.
                for (int i = 0; i < (rows * columns / 2); i++) {
                    faceBitmaps[i].recycle();
                    faceBitmaps[i] = null;
                }
                faceBitmaps = null;
                currentLevel += 1;
                // After the last entry of levelSizes play wraps to the first.
                if (currentLevel == levelSizes.length)
                    currentLevel = 0;
                if (currentLevel > highestLevel) {
                    highestLevel = currentLevel;
                    // Flags the levels screen to reload its list, since highestLevel has grown.
                    levels.needsRefresh = true;
                }
                // The new size is set here so that setupLevel, run from onMessage, builds the next
                // grid.
                columns = levelSizes[currentLevel][0];
                rows = levelSizes[currentLevel][1];
                ActivityHelper.show(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Swaps every cell of the current grid with a random cell, which keeps the set of faces and so
     * every pair intact; cells outside rows by columns are not touched.
     */
    public void shuffleBoard() {
        int tempCard;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int randomX = random.nextInt(columns);
                int randomY = random.nextInt(rows);
                tempCard = cardFaces[y][x];
                cardFaces[y][x] = cardFaces[randomY][randomX];
                cardFaces[randomY][randomX] = tempCard;
            }
        }
    }

    /**
     * Rebuilds the board for the current columns and rows, clears any pending selection and
     * redraws.
     */
    @Override
    public void onMessage(String t) {
        setupLevel();
        view.resetSelection();
        state = GameState.PLAY;
        view.invalidate();
    }

    public void setupLevel() {
        tries = 0;
        remainingTiles = rows * columns;

        // The header is 30 dp, e.g. 60 px at density 2; the rest of the height minus the ad is
        // split into rows, so a 1280 px screen with a 100 px ad and 4 rows gives (1280 - 60 - 100)
        // / 4 = 280 px cells.
        headerHeight = (int) (30 * DisplayHelper.getDisplayMetrics(getWindowManager()).density);
        cellWidth = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / columns;
        cellHeight = (DisplayHelper.getDisplayMetrics(getWindowManager()).heightPixels - headerHeight - adHeight) / rows;
        cardBack = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameSettings.cardBackIdAlt), cellWidth, cellHeight, true);

        // Pair i goes at row-major position i and at i + pairCount; with 3 columns and 2 rows pair
        // 0 fills row 0 column 0 and row 1 column 0.
        int pairCount = rows * columns / 2;
        faceBitmaps = new Bitmap[pairCount];
        for (int i = 0; i < pairCount; i++) {
            int row = i / columns;
            int col = i % columns;
            int pairCardIndex = i + pairCount;
            int pairCardRow = pairCardIndex / columns;
            int pairCardCol = pairCardIndex % columns;
            board[row][col] = CellState.SHIRT;
            board[pairCardRow][pairCardCol] = CellState.SHIRT;
            // Faces are 3/4 of the cell tall; they are cellWidth wide in tall cells and cellHeight
            // wide in wide ones, which MemoryView centres horizontally.
            if (cellWidth < cellHeight) {
                faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapLoader.decodeSampledBitmap(getResources(),
                        GameSettings.pieceIds.get(i), cellWidth, cellHeight * 3 / 4), cellWidth, cellHeight * 3 / 4, true);
            } else {
                faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapLoader.decodeSampledBitmap(getResources(),
                        GameSettings.pieceIds.get(i), cellHeight, cellHeight * 3 / 4), cellHeight, cellHeight * 3 / 4, true);
            }

            cardFaces[row][col] = i;
            cardFaces[pairCardRow][pairCardCol] = i;
        }
        // Shuffling only after every pair is placed keeps each face index on exactly two cells.
        shuffleBoard();
        tries = 0;
        remainingTiles = rows * columns;
    }

    /**
     * Frees the ad, view, bitmaps and timer before finishing; setupLevel and onCreate rebuild
     * these statics next time.
     */
    public void exitLevel() {
        Start.destroyAd(adView);
        paint = null;
        if (view != null) {
            view.release();
            view = null;
        }

        if (cardBack != null)
            cardBack.recycle();
        cardBack = null;

        if (faceBitmaps != null) {
            for (int i = 0; i < faceBitmaps.length; i++) {
                if (faceBitmaps[i] != null) {
                    faceBitmaps[i].recycle();
                    faceBitmaps[i] = null;
                }
            }
            faceBitmaps = null;
        }

        if (timer != null) {
            timer.stop();
            timer = null;
        }
        setResult(RESULT_OK);
        super.finish();
    }

    public void bindView(MemoryView memoryView) {
        viewHolder.set(memoryView);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);//must be before setContentView
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            configuration = getResources().getConfiguration();

            // Registers this activity as the ActivityCallback whose onMessage rebuilds the board.
            ActivityHelper.init(this, this);
            random = new Random();
            System.gc();

            // currentLevel is static, so a new activity starts at the level the previous one
            // reached.
            columns = levelSizes[currentLevel][0];
            rows = levelSizes[currentLevel][1];

            board = new CellState[maxColumns][maxRows];
            cardFaces = new int[maxColumns][maxRows];

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            final float scale = getResources().getDisplayMetrics().density;

            paint.setTextSize(25 * scale);
            paint.setColor(Color.WHITE);

            // The Ticker gets 500 and advanceState as its callback; onPause and onResume stop and
            // restart it.
            timer = new Ticker(500, () -> advanceState());
            timer.setDelay(500);
            timer.start();
            initAds();

            view = findViewById(ViewIds.memoryView);
            bindView(view);

            context = getApplicationContext();
            setupLevel();
            view.resetSelection();
        } catch (NullPointerException e) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Best tries are saved under 1-based keys starting at BestScoreLevel1; a null editor
            // or array throws before commit, so nothing is saved.
            GameSettings.editor.putInt("LastOpenLevel", highestLevel);
            for (int i = 0; i < levelSizes.length; i++)
                GameSettings.editor.putInt("BestScoreLevel" + (i + 1), bestTries[i]);
            GameSettings.editor.commit();
            System.gc();
        } catch (NullPointerException e) {
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back goes through exitLevel so resources are freed first, and returning true stops
            // the default handling.
            exitLevel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Start.pauseAd(adView);
        super.onPause();
        // Stopping the timer while paused keeps advanceState from running in the background.
        if (timer != null)
            timer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);
        if (timer != null)
            timer.start();
    }

    /**
     * SHIRT is face down, FACE is turned up, and NON_VISIBLE is a matched card that is no longer
     * drawn.
     */
    public enum CellState {
        SHIRT, FACE, NON_VISIBLE
    }

    /**
     * PLAY while cards remain, COMPLETE once all pairs are gone, FINISHED after the best score is
     * stored and before the next level is shown.
     */
    public enum GameState {
        PLAY, COMPLETE, FINISHED
    }
}
