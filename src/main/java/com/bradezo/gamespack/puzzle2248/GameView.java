/*
 * Runs the 2248-style puzzle board: onInit lays out a grid of Tile objects sized to the view,
 * gives each a random starting value, and rebuilds the shared color palette. Touch events grow a
 * chain of neighbouring tiles in the selected list, with lastSelected as its head. Lifting the
 * finger merges a valid chain into its last tile, adds to the score, saves the best score per
 * mode, and checks whether any move is left. When no move is left, a game-over dialog is posted,
 * and confirming it calls onInit again to start a new game. drawFrame paints the chain lines, then
 * the tiles, then the score text.
 */
package com.bradezo.gamespack.puzzle2248;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import b3.Dispatcher;
import b3.Prefs;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;

import d3.TouchHelper;

import f3.StringIds;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import s3.GameDefaults;
import s3.ModeKeys;

public class GameView extends BaseSurfaceViewFPS {
    /**
     * Filled in onInit with 40 random RGB colors and read by colorForValue, so onInit must run
     * before any color lookup; being static, the array is shared by every instance and rebuilt on
     * each new game.
     */
    private static int[] palette;
    /**
     * Order matters here: the first entry sets the chain line color, and the last entry receives
     * the merged value.
     */
    private final CopyOnWriteArrayList<Tile> selected = new CopyOnWriteArrayList<>();
    private int mode = GameDefaults.DEFAULTS[0];
    private int cols = GameDefaults.DEFAULTS[1];
    private int rows = GameDefaults.DEFAULTS[2];
    private Tile[][] board;
    private long score = 0;
    private long bestScore = 0;
    /**
     * Tile touched most recently in the current gesture; it is null between gestures, so the next
     * touch starts a fresh chain.
     */
    private Tile lastSelected = null;
    /**
     * Keeps the game-over dialog from being posted again on later releases until onInit resets it.
     */
    private boolean gameOver = false;

//*********************************************************************
//***   Inherited interface
//*********************************************************************

    @Override
    /**
     * Resets the Cells for a new game.
     */
    protected void onInit() {
        gameOver = false;
        score = 0;
        String key = ModeKeys.keyFor(mode);
        // Best score is stored per mode key, so each mode keeps its own record.
        bestScore = Prefs.loadLong(getContext(), key, 0);

        float margin = viewWidth * 0.04F;
        float topMargin = 80 * Resources.getSystem().getDisplayMetrics().density;

        // Takes the smaller of the width-limited and height-limited cell side, so the grid fits
        // both ways; for example, a width of 1000 with 5 columns gives a margin of 40 and (1000 -
        // 80) / 5 = 184.
        float side = Math.min((viewWidth - 2 * margin) / cols,
                (viewHeight - 2 * topMargin) / rows);

        board = new Tile[rows][cols];
        Random rand = new Random();
        // The palette must be filled before the loop below calls colorForValue.
        palette = new int[40];
        for (int i = 0; i < 40; i++) {
            palette[i] = rand.nextInt(0xFFFFFF); // 0xRRGGBB
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Each tile is 0.6 of its cell side, centred in its cell and offset by the side
                // and top margins.
                Tile t = (Tile) new Tile.TileBuilder()
                        .setColumn(col)
                        .setRow(row)
                        .setWidth(0.6F * side)
                        .setHeight(0.6F * side)
                        .setCenter((col + 0.5F) * side + margin,
                                (row + 0.5F) * side + topMargin)
                        .build();
                // randomValue caps at largest / 2, so starting tiles are 2, 4, 8 or 16.
                long value = TileMath.randomValue(32);
                t.setValueAndColor(value, colorForValue(getContext(), value));
                board[row][col] = t;
            }
        }
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public void drawFrame() {
        // Chain lines are drawn first so the tiles paint over the line ends.
        drawSelection(canvas, paint);
        drawTiles(canvas, paint);
        drawScore(canvas, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        float touchX = e.getX();
        float touchY = e.getY();

        // Any release ends the gesture: merge if valid, clear all selection marks, persist the
        // best score, then test for a stuck board.
        if (action == MotionEvent.ACTION_UP) {
            // if we created a match, do that now and then clear the selection
            mergeSelected();
            lastSelected = null;
            for (Tile t : selected) {
                t.setSelected(false);
            }
            selected.clear();
            saveBestScore(getContext());

            // The gameOver flag keeps the dialog from being posted a second time while the board
            // stays stuck.
            if (!gameOver && isStuck()) {
                gameOver = true;
                postGameOverDialog();
            }
            return true;
        }

        // Every non-release action (down or move) hit-tests the tiles, and only the first tile
        // containing the point is handled.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Tile t = board[row][col];
                if (TouchHelper.isInside(t, touchX, touchY)) {
                    if (lastSelected != null) {
                        // Moving within the same tile sends repeated events, which are ignored.
                        if (t == lastSelected) {
                            return true;
                        }
                        // backup if we pass a previously selected Cell
                        if (!selected.contains(t)) {
                            // Only the eight surrounding cells can extend the chain; values are
                            // not compared here, because isValidChain does that on release.
                            if ((Math.abs(t.getColumn() - lastSelected.getColumn()) > 1) ||
                                    (Math.abs(t.getRow() - lastSelected.getRow()) > 1)) {
                                return true;
                            }

                            t.setSelected(true);
                            selected.add(t);
                        } else {
                            // Backing onto a tile already in the chain trims every tile after it;
                            // get(pos) is read on each pass because each removal shifts the rest
                            // down. For example, with [A,B,C,D], touching B gives pos 2 and size
                            // 4, which removes C and then D.
                            int pos = selected.indexOf(t) + 1;
                            int size = selected.size();
                            for (int idx = pos; idx < size; idx++) {
                                Tile del = selected.get(pos);
                                del.setSelected(false);
                                selected.remove(del);
                            }
                        }
                    } else {
                        // The first touched tile starts the chain with no adjacency check.
                        t.setSelected(true);
                        selected.add(t);
                    }
                    lastSelected = t;
                    return true;
                }
            }
        }
        // Touches outside every tile are consumed without changing the selection.
        return true;
    }

//*********************************************************************
//***   Public interface
//*********************************************************************

    public GameView(Context context, int mode, int cols, int rows) {
        super(context);
        // This constructor sets the game shape; the XML constructors keep the GameDefaults values.
        this.mode = mode;
        this.cols = cols;
        this.rows = rows;
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

//*********************************************************************
//***   Private interface
//*********************************************************************

    private void drawTiles(Canvas canvas, Paint paint) {
        // Skips drawing until onInit has built a board that matches the current rows and cols.
        if (isBoardMissing()) {
            return;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Tile t = board[row][col];
                t.draw(canvas, paint);
            }
        }
    }

    private void drawSelection(Canvas canvas, Paint paint) {
        if (selected.size() < 2) {
            return;
        }
        paint.setStrokeWidth(viewWidth * 0.02F);
        // The whole chain is stroked in the first tile's color.
        paint.setColor(selected.get(0).getColor());
        for (int idx = 0; idx < selected.size() - 1; idx++) {
            Tile from = selected.get(idx);
            Tile to = selected.get(idx + 1);
            canvas.drawLine(from.getCenterX(), from.getCenterY(), to.getCenterX(), to.getCenterY(), paint);
        }
    }

    private void drawScore(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLUE);
        paint.setTextSize(viewHeight * 0.03F);
        canvas.drawText("Score: " + score + "  Best score: " + bestScore,
                viewWidth * 0.5F, viewHeight * 0.95F, paint);
    }

    /**
     * The palette index is the number of halvings until the value is at most 2, so 2 maps to 0, 4
     * to 1 and 8 to 2 (8 becomes 4, then 2).
     */
    public static int colorForValue(Context context, long value) {
        int index = 0;
        while (value > 2) {
            value >>= 1;
            index++;
        }
        // Masking to 24 bits and formatting as #RRGGBB makes parseColor return a fully opaque
        // color.
        return Color.parseColor(String.format("#%06X", palette[index] & 0x00FFFFFF));
    }

    /**
     * A chain is valid only with at least two tiles, all of equal value, where each consecutive
     * pair touches, diagonals included.
     */
    private boolean isValidChain() {
        if (selected.size() < 2) {
            return false;
        }
        long value = selected.get(0).getValue();
        for (Tile t : selected) {
            if (value != t.getValue()) {
                return false;
            }
        }
        for (int idx = 0; idx < selected.size() - 1; idx++) {
            Tile t1 = selected.get(idx);
            Tile t2 = selected.get(idx + 1);
            if ((Math.abs(t1.getColumn() - t2.getColumn()) > 1) ||
                    (Math.abs(t1.getRow() - t2.getRow()) > 1)) {
                return false;
            }
        }
        return true;
    }

    private boolean isBoardMissing() {
        return (board == null) ||
                (board.length != rows) ||
                (board[0].length != cols);
    }

    /**
     * The board counts as stuck only if no tile equals its right, lower, upper-right or
     * lower-right neighbour; checking these four from every tile covers each neighbouring pair
     * once. A missing board or any null tile returns false, so game over is not declared then.
     */
    private boolean isStuck() {
        if (isBoardMissing()) {
            return false;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Tile t1 = board[row][col];
                if (t1 == null) {
                    return false;
                }
                // Right
                int colIdx = col + 1;
                if (colIdx < cols) {
                    Tile t2 = board[row][colIdx];
                    if ((t2 == null) || (t1.getValue() == t2.getValue())) {
                        return false;
                    }
                }
                // Below
                int rowIdx = row + 1;
                if (rowIdx < rows) {
                    Tile t2 = board[rowIdx][col];
                    if ((t2 == null) || (t1.getValue() == t2.getValue())) {
                        return false;
                    }
                }
                // Top-right
                rowIdx -= 2;
                if (colIdx < cols && rowIdx >= 0 && rowIdx < rows) {
                    Tile t2 = board[rowIdx][colIdx];
                    if ((t2 == null) || (t1.getValue() == t2.getValue())) {
                        return false;
                    }
                }
                // Bottom-right
                rowIdx += 2;
                if (colIdx < cols && rowIdx < rows) {
                    Tile t2 = board[rowIdx][colIdx];
                    if ((t2 == null) || (t1.getValue() == t2.getValue())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private void onDialogConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Confirming the dialog starts a new game on the same view.
        onInit();
    }

    private void showGameOverDialog() {
        Dialog dialog = new AlertDialog.Builder(getContext())
            .setTitle(StringIds.TITLE)
            .setMessage(StringIds.MESSAGE)
            .setPositiveButton(StringIds.OK, (d, w) -> this.onDialogConfirmed(d, w))
            .create();

        // With cancel and outside touch disabled, the OK button is the only way to close the
        // dialog, so the game is always restarted.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Merges a valid chain. For example, three 4s give match 12: the score grows by 12, the last
     * tile becomes 8 (12 rounded down to a power of two), and the other tiles get new random
     * values of at most 4.
     */
    private void mergeSelected() {
        if (!isValidChain()) {
            return;
        }

        int count = selected.size();
        Tile last = selected.get(count - 1);
        long match = count * last.getValue();
        // power caps the refill values, so the other tiles get values of at most power / 2.
        long power = TileMath.floorPowerOfTwo(match);
        score += match;

        long value = TileMath.floorPowerOfTwo(match);
        // The value and color are set separately instead of with setValueAndColor, so the merged
        // tile keeps its scale step and skips the grow animation.
        last.setValue(value);
        last.setColor(colorForValue(getContext(), value));
        for (int idx = 0; idx < count - 1; idx++) {
            Tile t = selected.get(idx);
            value = TileMath.randomValue(power);
            t.setValueAndColor(value, colorForValue(getContext(), value));
        }
    }

    private void postGameOverDialog() {
        // The dialog is built and shown in a task posted through Dispatcher, not directly inside
        // onTouchEvent.
        Dispatcher.get().post(() -> this.showGameOverDialog());
    }

    private void saveBestScore(Context context) {
        bestScore = Math.max(score, bestScore);
        // This writes on every release, even when the best score did not change.
        Prefs.saveLong(context, ModeKeys.keyFor(mode), bestScore);
    }
}
