/*
 * Runs the Gomoku game screen in portrait: it reads the board size from saved preferences, sizes
 * the cell grid and piece bitmaps from the screen width, and wires four buttons for undo, new
 * game, board size and help. GomokuView does the drawing and takes the taps, reading this class's
 * static cell sizes, paints and bitmaps, while the board state lives in GomokuBoard's statics. A
 * Ticker calls playPendingSound, which plays a win sound once GomokuBoard.gameOver is 1. A size
 * change must update the view's row and column counts before the bitmaps are rescaled and the
 * board is reset.
 */
package com.bradezo.gamespack.gomoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import b3.Ticker;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;

import f3.ArrayIds;
import f3.ColorIds;
import f3.GameSettings;
import f3.LayoutIds;
import f3.ResourceIds;
import f3.StringIds;
import f3.ViewIds;

import java.util.Random;

public class GomokuMain extends Activity {
    /**
     * Square cell size in pixels, set by loadPieceBitmaps and read by GomokuView for grid lines,
     * pieces and the win line.
     */
    public static int cellWidth;
    public static int cellHeight;
    public static DisplayMetrics displayMetrics;
    public static int adHeight;
    public static Bitmap player1Bitmap;
    public static Bitmap player2Bitmap;
    /**
     * Chooses the win sound for the next tick: 2 selects the player 2 sound and 1 the player 1
     * sound; it is set back to 0 once a finished game has been handled while sound is on.
     */
    public static int pendingSound;
    private Ticker animationTicker;
    private AdView adView;
    /**
     * Shared with GomokuView.onDraw, which uses the first two paints for the grid lines and their
     * one-pixel shadow and the third for the box drawn around cell (moveX, moveY).
     */
    static Paint gridPaint;
    static Paint gridShadowPaint;
    static Paint highlightPaint;
    static Random random;
    int screenWidth;
    GomokuView gomokuView;
    public Button newGameButton;
    public Button sizeButton;
    public Button undoButton;
    public Button helpButton;
    Configuration config;
    MediaPlayer mediaPlayer;

    /**
     * Scales both piece images to a square of screenWidth / columns pixels, for example 1080 px
     * and 10 columns give 108 px, and sets the cell size to the same value so each piece fills one
     * cell. Integer division can leave a few pixels unused at the right edge: 1080 / 7 = 154, and
     * 7 × 154 = 1078. Both screenWidth and GomokuView.columns must be set before this runs.
     */
    private void loadPieceBitmaps() {
        Bitmap bpmTmp1
                = BitmapFactory.decodeResource(getResources(), GameSettings.player1Piece);
        Bitmap bpmTmp2
                = BitmapFactory.decodeResource(getResources(), GameSettings.player2Piece);
        player1Bitmap = Bitmap.createScaledBitmap(bpmTmp1,
                screenWidth / GomokuView.columns,
                screenWidth / GomokuView.columns, true);
        player2Bitmap = Bitmap.createScaledBitmap(bpmTmp2,
                screenWidth / GomokuView.columns,
                screenWidth / GomokuView.columns, true);
        bpmTmp1.recycle();
        bpmTmp2.recycle();
        cellHeight = cellWidth = screenWidth / GomokuView.columns;
    }

    /**
     * The returned banner height is kept in the static adHeight; the two layout ids and the
     * activity are passed so the banner can be placed.
     */
    private void loadAd() {
        adView = new AdView(this);
        adHeight = Start.setupBannerAd(LayoutIds.gomokuMain, LayoutIds.gomokuMainAlt,
                adView, this);
    }

    private void showSizeDialog() {
        new AlertDialog.Builder(this).setTitle(StringIds.boardSizeTitle).setItems(ArrayIds.boardSizes,
                this::onSizeSelected).show();
    }

    /**
     * Maps the dialog choice to a board size; for example, which = 3 stores 13 rows by 10 columns,
     * the same as the defaults. An index outside 0 to 8 writes nothing, so the saved size stays as
     * it was.
     */
    private void onSizeSelected(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                GameSettings.editor.putInt("RowNumber", 9);
                GameSettings.editor.putInt("ColNumber", 7);
                break;
            case 1:
                GameSettings.editor.putInt("RowNumber", 11);
                GameSettings.editor.putInt("ColNumber", 8);
                break;
            case 2:
                GameSettings.editor.putInt("RowNumber", 12);
                GameSettings.editor.putInt("ColNumber", 9);
                break;
            case 3:
                GameSettings.editor.putInt("RowNumber", 13);
                GameSettings.editor.putInt("ColNumber", 10);
                break;
            case 4:
                GameSettings.editor.putInt("RowNumber", 14);
                GameSettings.editor.putInt("ColNumber", 11);
                break;
            case 5:
                GameSettings.editor.putInt("RowNumber", 15);
                GameSettings.editor.putInt("ColNumber", 12);
                break;
            case 6:
                GameSettings.editor.putInt("RowNumber", 16);
                GameSettings.editor.putInt("ColNumber", 13);
                break;
            case 7:
                GameSettings.editor.putInt("RowNumber", 17);
                GameSettings.editor.putInt("ColNumber", 14);
                break;
            case 8:
                GameSettings.editor.putInt("RowNumber", 18);
                GameSettings.editor.putInt("ColNumber", 15);
                break;
        }

        // Commits first and then reads the size back from preferences, so the view's counts always
        // match what is saved. Rows and columns must be set before loadPieceBitmaps, which divides
        // by columns, and the board is then reset and redrawn at the new size.
        GameSettings.editor.commit();
        GomokuView.rows = GameSettings.preferences.getInt("RowNumber", 13);
        GomokuView.columns = GameSettings.preferences.getInt("ColNumber", 10);
        loadPieceBitmaps();
        GomokuBoard.resetBoard();
        gomokuView.invalidate();
    }

    /**
     * Called by the ticker. It does nothing until sound is on and GomokuBoard.gameOver is 1; then
     * it plays the sound chosen by pendingSound, releasing any earlier player first, and clears
     * pendingSound so the next tick does not play it again. Its Context comes from the
     * thread-local holder filled by GomokuView's constructor, and any exception is ignored.
     */
    private void playPendingSound() {
        try {
            if (GameSettings.soundEnabled) {
                if (GomokuBoard.gameOver == 1) {
                    if (pendingSound == 2) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = MediaPlayer.create((Context) GomokuView.contextHolder.get(), ResourceIds.player2WinSound);
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    } else if (pendingSound == 1) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = MediaPlayer.create((Context) GomokuView.contextHolder.get(), ResourceIds.player1WinSound);
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                    pendingSound = 0;
                }
            }
        } catch (Exception e) {
            // Ignore exceptions.
        }
    }

    /**
     * Undo is skipped when moveX is 0 or the game is over. Otherwise it writes char 0 into two
     * cells, (moveX, moveY) and (tapX, tapY); GomokuView shows such cells as empty because it only
     * draws 1 and 2.
     */
    private void onUndoClick(View v) {
        if (GomokuBoard.moveX != 0 && GomokuBoard.gameOver != 1) {
            GomokuBoard.placeStone(GomokuBoard.moveX, GomokuBoard.moveY, (char) 0);
            GomokuBoard.placeStone(GomokuBoard.tapX, GomokuBoard.tapY, (char) 0);
        }
        // onDestroy sets gomokuView to null, so a late click lands in this catch and prints the
        // trace instead of crashing.
        try {
            gomokuView.invalidate();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void onNewGameClick(View v) {
        GomokuBoard.resetBoard();
        try {
            gomokuView.invalidate();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void onSizeClick(View v) {
        showSizeDialog();
    }

    /**
     * Opens GomokuHelp as a separate activity, using the clicked view's context, and then redraws
     * the board.
     */
    private void onHelpClick(View v) {
        Intent myIntent = new Intent(
                v.getContext(),
                GomokuHelp.class);
        startActivity(myIntent);
        try {
            gomokuView.invalidate();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * loadAd runs before the view lookups. No setContentView call appears in this class, so the
     * lookups depend on the layout being in place once loadAd returns. Each button is made square
     * at one eighth of the screen width; for example, 1080 px gives 135 px.
     */
    private void initViews() {
        loadAd();
        gomokuView = findViewById(ViewIds.gomokuView);
        newGameButton = findViewById(ViewIds.newGameButton);
        sizeButton = findViewById(ViewIds.sizeButton);
        undoButton = findViewById(ViewIds.undoButton);
        helpButton = findViewById(ViewIds.helpButton);
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        newGameButton.getLayoutParams().width = displayMetrics.widthPixels / 8;
        newGameButton.getLayoutParams().height = displayMetrics.widthPixels / 8;
        sizeButton.getLayoutParams().width = displayMetrics.widthPixels / 8;
        sizeButton.getLayoutParams().height = displayMetrics.widthPixels / 8;
        undoButton.getLayoutParams().width = displayMetrics.widthPixels / 8;
        undoButton.getLayoutParams().height = displayMetrics.widthPixels / 8;
        helpButton.getLayoutParams().width = displayMetrics.widthPixels / 8;
        helpButton.getLayoutParams().height = displayMetrics.widthPixels / 8;

        undoButton.setOnClickListener(this::onUndoClick);
        newGameButton.setOnClickListener(this::onNewGameClick);
        sizeButton.setOnClickListener(this::onSizeClick);
        helpButton.setOnClickListener(this::onHelpClick);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait follows the sensor but does not turn to landscape, and the volume keys control
        // the music stream while this screen is in front.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        random = new Random();
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        config = getResources().getConfiguration();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The size is read before the ticker, views and bitmaps are set up. The defaults of 13 and
        // 10 apply only when no size has been saved, and they replace the view's own starting
        // values of 10 and 7.
        GomokuView.rows = GameSettings.preferences.getInt("RowNumber", 13);
        GomokuView.columns = GameSettings.preferences.getInt("ColNumber", 10);
        // The ticker gets playPendingSound as its callback and 500 as both its constructor value
        // and its delay. It is stopped in onPause and onDestroy and started again in onResume.
        animationTicker = new Ticker(500, this::playPendingSound);
        animationTicker.setDelay(500);
        animationTicker.start();
        initViews();
        // Must be set before loadPieceBitmaps, which divides it by the column count.
        screenWidth = displayMetrics.widthPixels;
        gridPaint = new Paint();
        gridPaint.setColor(this.getResources().getColor(ColorIds.gridLine));
        gridShadowPaint = new Paint();
        gridShadowPaint.setColor(this.getResources().getColor(ColorIds.gridShadow));
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.BLACK);
        loadPieceBitmaps();
        GomokuBoard.resetBoard();
    }

    @Override
    public void onDestroy() {
        Start.destroyAd(adView);
        super.onDestroy();
        if (gomokuView != null) {
            gomokuView.release();
            gomokuView = null;
        }
        if (animationTicker != null) {
            animationTicker.stop();
            animationTicker = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (player1Bitmap != null) {
            player1Bitmap.recycle();
            player1Bitmap = null;
        }
        if (player2Bitmap != null) {
            player2Bitmap.recycle();
            player2Bitmap = null;
        }
        newGameButton = null;
        sizeButton = null;
        undoButton = null;
        helpButton = null;
        gridPaint = null;
        gridShadowPaint = null;
        highlightPaint = null;
    }

    @Override
    public void onPause() {
        Start.pauseAd(adView);
        super.onPause();
        if (animationTicker != null) {
            animationTicker.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Start.resumeAd(adView);
        if (animationTicker != null) {
            animationTicker.start();
        }
    }
}
