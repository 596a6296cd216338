/*
 * Activity for a three-of-a-kind memory game. Each face picture appears three times in a grid of
 * face-down tiles, and tries counts the triples the player turns over. Nearly all game data lives
 * in static fields shared with MatchView, which flips tiles and lowers tilesLeft when a triple
 * matches. A Ticker repeatedly calls advanceLevel. The first call after the board is cleared
 * records the best score, and a later call frees the level's bitmaps and moves to the next level
 * size. Best scores and the highest unlocked level are written to GameSettings.editor in
 * onDestroy.
 */
package com.bradezo.gamespack.match;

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

public class MatchMain extends Activity implements ActivityHelper.ActivityCallback
{
    /**
     * Index into levelSizes and bestScores. It wraps to 0 after the last level.
     */
    public static int levelIndex;
    public static int lastOpenLevel;
    /**
     * One entry per levelSizes row, where 0 means no score yet. Lower is better, since it counts
     * tries.
     */
    public static int[] bestScores;
    public static int tries;
    /**
     * Tiles not yet removed. MatchView subtracts 3 per matched triple. advanceLevel sets it to -1
     * once it reaches 0, so completion is detected only once.
     */
    public static int tilesLeft;
    /**
     * Banner height returned by setupBannerAd. setupLevel subtracts it from the space available
     * for tiles.
     */
    public static int adHeight;

    public static Bitmap shirtBitmap;
    /**
     * Face index per cell, indexed [row][column], like tileStates.
     */
    public static int[][] tileIds;
    public static Bitmap[] faceBitmaps;
    public static TileState[][] tileStates;

    /**
     * Capacity of tileIds and tileStates. Every level in levelSizes has at most 12 columns and 12
     * rows, so one allocation fits all levels.
     */
    public static int gridWidth = 12;
    public static int gridHeight = 12;

    public static int columns;
    public static int rows;
    public static int tileWidth;
    public static int tileHeight;
    public static int headerHeight;

    /**
     * Pairs of {columns, rows}, one per level. Every product (6, 9, 12 … 132) is divisible by 3,
     * so each level splits evenly into triples.
     */
    public static int[][] levelSizes =
            {
                    {3, 2},
                    {3, 3},
                    {4, 3},
                    {5, 3},
                    {6, 3},
                    {7, 3},
                    {8, 3},
                    {6, 4},
                    {9, 3},
                    {10, 3},
                    {6, 5},
                    {9, 4},
                    {7, 6},
                    {9, 5},
                    {8, 6},
                    {9, 6},
                    {10, 6},
                    {9, 7},
                    {9, 8},
                    {9, 9},
                    {10, 9},
                    {12, 8},
                    {11, 9},
                    {10, 12},
                    {11, 12}
            };

    static Random random;

    public static Paint textPaint;
    /**
     * Holds the MatchView for the thread that called setView. MatchView.TileHandler reads it to
     * request redraws, which works because that handler is created on the same thread.
     */
    public static final ThreadLocal viewHolder = new ThreadLocal();
    public static GameState state;
    public MatchView matchView;
    Ticker ticker;
    public Context context;
    private AdView adView;

    Configuration configuration;

    // ---------------------------------------------------------------------------------------------
    private void setupAds()
    {
        adView = new AdView(this);
        // setupBannerAd reports the banner height, which setupLevel needs, so ads are set up
        // before the first level.
        adHeight = Start.setupBannerAd(LayoutIds.matchAdLayout, LayoutIds.matchLayout, adView, this);
    }

    // ---------------------------------------------------------------------------------------------
    private void advanceLevel()
    {
        try
        {
            // First tick after the last triple is removed. COMPLETE falls straight into the next
            // branch in the same call, so the score is recorded immediately. The following tick,
            // with state FINISHED, advances the level.
            if (tilesLeft == 0)
            {
                state = GameState.COMPLETE;
                tilesLeft = -1;
            }

            if (state == GameState.COMPLETE)
            {
                state = GameState.FINISHED;

                // Keeps the lowest try count. A stored 0 means unplayed, so the first result
                // always replaces it. For example, best 12 and tries 9 gives 9.
                if (bestScores[levelIndex] == 0)
                    bestScores[levelIndex] = tries;
                else
                {
                    if (tries < bestScores[levelIndex])
                        bestScores[levelIndex] = tries;
                }
                matchView.invalidate();
            }
            else if (state == GameState.FINISHED)
            {
                // Frees one bitmap per face, rows*columns/3 of them, matching the array setupLevel
                // allocated for the level just played.
                for (int i = 0; i < rows * columns / 3; i++)
                {
                    faceBitmaps[i].recycle();
                    faceBitmaps[i] = null;
                }
                faceBitmaps = null;
                levelIndex++;
                if (levelIndex == levelSizes.length)
                    levelIndex = 0;
                // Reaching a level beyond the highest unlocked one unlocks it and flags the level
                // list for a refresh.
                if (levelIndex > lastOpenLevel)
                {
                    lastOpenLevel = levelIndex;
                    levels.needsRefresh = true;
                }
                // setupLevel reads columns and rows, so they are switched to the new level before
                // the next setup.
                columns = levelSizes[levelIndex][0];
                rows = levelSizes[levelIndex][1];
                ActivityHelper.show(this);
            }
        }
        catch (Exception ignored) {}
    }

    // ---------------------------------------------------------------------------------------------
    public void shuffleTiles()
    {
        // Visits every cell of the current level and swaps its face id with a randomly chosen
        // cell. Swaps only exchange ids, so each face still appears exactly three times. Only
        // tileIds moves; every tileStates cell is SHIRT at this point.
        int randomX, randomY, i, j, val;

        for (i = 0; i < rows; i++)
            for (j = 0; j < columns; j++)
            {
                randomX = random.nextInt(columns);
                randomY = random.nextInt(rows);
                val = MatchMain.tileIds[i][j];
                MatchMain.tileIds[i][j] = MatchMain.tileIds[randomY][randomX];
                MatchMain.tileIds[randomY][randomX] = val;
            }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onMessage(String tag)
    {
        // Builds the next level and clears any picks, then sets play state and redraws.
        setupLevel();
        matchView.reset();
        state = GameState.PLAY;
        matchView.invalidate();
    }

    // ---------------------------------------------------------------------------------------------
    public void setupLevel()
    {
        // Recomputes tile sizes, allocates face bitmaps and lays out the faces for the current
        // columns and rows.
        tries = 0;
        tilesLeft = rows * columns;

        // Header of 30 density-independent pixels, for example 60 px at density 2.
        headerHeight = (int) (DisplayHelper.getDisplayMetrics(getWindowManager()).density * 30);
        // Integer division splits the screen evenly. For a 1080x1920 screen with 3 rows, 4
        // columns, a 60 px header and a 150 px ad, a tile is 270 by (1920-60-150)/3 = 570.
        tileWidth = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / columns;
        tileHeight = (DisplayHelper.getDisplayMetrics(getWindowManager()).heightPixels - headerHeight - adHeight) / rows;
        shirtBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameSettings.cardBackIdAlt), tileWidth, tileHeight, true);

        // One bitmap per distinct face, a third of the tile count.
        faceBitmaps = new Bitmap[tilesLeft / 3];

        // every face is placed three times, once in each third of the board
        for (int i = 0; i < tilesLeft / 3; i++)
        {
            // Face i starts at linear positions i, i+n/3 and i+2n/3, where n is the tile count,
            // which puts one copy in each third of the board before shuffling. On the 3x2 level (n
            // = 6) face 0 lands at (0,0), (0,2) and (1,1).
            int rowA = i / columns;
            int columnA = i % columns;
            int rowB = (i + tilesLeft / 3) / columns;
            int columnB = (i + tilesLeft / 3) % columns;
            int rowC = (i + tilesLeft * 2 / 3) / columns;
            int columnC = (i + tilesLeft * 2 / 3) % columns;
            tileStates[rowA][columnA] = tileStates[rowB][columnB] = tileStates[rowC][columnC] = TileState.SHIRT;

            // The face is square-limited to the smaller of tile width and height and three
            // quarters of the tile height tall. MatchView centres it with matching offsets. For a
            // 270x570 tile the face is 270x427.
            if (tileWidth < tileHeight)
                faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapLoader.decodeSampledBitmap(getResources(), GameSettings.pieceIds.get(i), tileWidth, tileHeight * 3 / 4), tileWidth, tileHeight * 3 / 4, true);
            else faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapLoader.decodeSampledBitmap(getResources(), GameSettings.pieceIds.get(i), tileHeight, tileHeight * 3 / 4), tileHeight, tileHeight * 3 / 4, true);

            tileIds[rowA][columnA] = tileIds[rowB][columnB] = tileIds[rowC][columnC] = i;
        }
        shuffleTiles();
        tries = 0;
        tilesLeft = rows * columns;
    }

    // ---------------------------------------------------------------------------------------------
    public void exit()
    {
        // Releases the ad, stops the view's timers and the ticker, and recycles all bitmaps before
        // finishing. The bitmap fields are static, so they are nulled as well as recycled.
        Start.destroyAd(adView);
        textPaint = null;

        if (matchView != null)
        {
            matchView.stopTimers();
            matchView = null;
        }

        if (shirtBitmap != null)
            shirtBitmap.recycle();
        shirtBitmap = null;

        if (faceBitmaps != null)
        {
            for (int i = 0; i < faceBitmaps.length; i++)
                if (faceBitmaps[i] != null)
                {
                    faceBitmaps[i].recycle();
                    faceBitmaps[i] = null;
                }

            faceBitmaps = null;
        }

        if (ticker != null)
        {
            ticker.stop();
            ticker = null;
        }

        setResult(Activity.RESULT_OK);
        super.finish();
    }

    /**
     * PLAY while tiles remain. advanceLevel moves it to COMPLETE and FINISHED, and onMessage or
     * MatchView.reset sets PLAY again.
     */
    public enum GameState
    {
        PLAY,
        COMPLETE,
        FINISHED
    }

    // ---------------------------------------------------------------------------------------------
    public void setView(MatchView matchView)
    {
        viewHolder.set(matchView);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Portrait only, so tile sizes computed from widthPixels and heightPixels stay valid.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            configuration = getResources().getConfiguration();

            ActivityHelper.init(MatchMain.this, this);

            random = new Random();
            System.gc();
            columns = levelSizes[levelIndex][0];
            rows = levelSizes[levelIndex][1];

            // Full 12x12 capacity, reused by every level.
            MatchMain.tileStates = new TileState[gridWidth][gridHeight];
            tileIds = new int[gridWidth][gridHeight];
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            // 25 density-independent pixels, white, for the header line.
            textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
            textPaint.setColor(Color.WHITE);

            // The ticker drives advanceLevel. onPause stops it, onResume starts it again, and exit
            // stops it for good.
            ticker = new Ticker(500, this::advanceLevel);
            ticker.setDelay(500);
            ticker.start();

            setupAds();
            matchView = findViewById(ViewIds.matchView);
            setView(matchView);
            context = getApplicationContext();
            // Must follow setupAds, because tile height subtracts adHeight.
            setupLevel();
            matchView.reset();
        }
        catch (NullPointerException ignored)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * SHIRT is face down and clickable, FACE is turned over, and NON_VISIBLE is removed after a
     * match.
     */
    public enum TileState
    {
        SHIRT,
        FACE,
        NON_VISIBLE
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            // Keys use 1-based level numbers, so index 0 is stored as "MatchBestScoreLevel1".
            GameSettings.editor.putInt("MatchLastOpenLevel", lastOpenLevel);

            for (int i = 0; i < levelSizes.length; i++)
                GameSettings.editor.putInt("MatchBestScoreLevel" + (i+1), bestScores[i]);

            // commit writes the preferences synchronously before the activity is gone.
            GameSettings.editor.commit();
            System.gc();
        }
        catch (NullPointerException ignored) {}
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back runs exit, which releases resources before finishing, instead of the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onPause()
    {
        Start.pauseAd(adView);
        super.onPause();
        // Stops level checks while the activity is not in the foreground.
        if (ticker != null)
            ticker.stop();
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        Start.resumeAd(adView);
        if (ticker != null)
            ticker.start();
    }
}
