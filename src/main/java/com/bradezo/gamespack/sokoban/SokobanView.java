/*
 * loadLevel builds a fresh SokobanBoard from the indexed level and requests a redraw. onDraw lays
 * out the cells and paints the background, then walls or targets, then boxes, and the player last.
 * A touch keeps its down point, and on release the stroke or tap picks one direction for
 * board.move. Both onDraw and onTouchEvent read board, so loadLevel must run before the first draw
 * or touch.
 */
package com.bradezo.gamespack.sokoban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import f3.GameSettings;

import sokoban.SokobanLevels;

/**
 * -----------------------------------------------------------------------------
 * SokobanView.java
 * -----------------------------------------------------------------------------
 * Draws the board of the current Sokoban level, centred in the view, and
 * moves the player by a swipe, or by a tap on one side of the player.
 * SokobanMain polls the board for the win.
 * -----------------------------------------------------------------------------
 */
public class SokobanView extends View {

    public SokobanBoard board;
    Bitmap background, wall, box, target, player;
    Rect rect = new Rect();
    int cellSize;
    int left;
    int top;
    float downX;
    float downY;

    public SokobanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);

        background = BitmapFactory.decodeResource(getResources(), GameSettings.socobanBackgroundId);
        wall = BitmapFactory.decodeResource(getResources(), GameSettings.blockId);
        box = BitmapFactory.decodeResource(getResources(), GameSettings.itemId);
        target = BitmapFactory.decodeResource(getResources(), GameSettings.targetId);
        player = BitmapFactory.decodeResource(getResources(), GameSettings.playerId);
    }

    // Sets the level up from its start; also used by the restart button.
    public void loadLevel(int level) {
        // Each LEVELS entry is cast to String[], one string per row, and parsed into a new board,
        // which drops any progress on the old one.
        board = new SokobanBoard((String[]) SokobanLevels.LEVELS.get(level));
        invalidate();
    }

    // Largest square cell that fits the view, board centred.
    private void layoutBoard() {
        // For example, a 480x800 view showing 8 columns and 10 rows gives cellSize min(60, 80) =
        // 60, left (480 - 480) / 2 = 0 and top (800 - 600) / 2 = 100.
        cellSize = Math.min(getWidth() / board.columns, getHeight() / board.rows);
        left = (getWidth() - cellSize * board.columns) / 2;
        top = (getHeight() - cellSize * board.rows) / 2;
    }

    private void drawCell(Canvas canvas, Bitmap bitmap, int row, int column) {
        // The rectangle is the cell's square on screen, and the bitmap is stretched to fill it.
        rect.set(left + column * cellSize, top + row * cellSize, left + (column + 1) * cellSize, top + (row + 1) * cellSize);
        canvas.drawBitmap(bitmap, null, rect, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutBoard();
        rect.set(0, 0, getWidth(), getHeight());
        // The background is stretched over the whole view, not just the board.
        canvas.drawBitmap(background, null, rect, null);
        for (int row = 0; row < board.rows; row++) {
            for (int column = 0; column < board.columns; column++) {
                // Floor and outside cells draw nothing here, so the background shows through them.
                if (board.cells[row][column] == '#')
                    drawCell(canvas, wall, row, column);
                else if (board.cells[row][column] == '.')
                    drawCell(canvas, target, row, column);
                // A box is drawn after the wall or target of its cell, so a box on a target covers
                // the target.
                if (board.boxes[row][column])
                    drawCell(canvas, box, row, column);
            }
        }
        // The player is drawn last so it stays on top of the floor or target beneath it.
        drawCell(canvas, player, board.playerRow, board.playerColumn);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down point is kept so the up event can measure the stroke.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !board.solved()) {
            // The layout is recomputed so the tap conversion below uses the current cellSize, left
            // and top.
            layoutBoard();
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;

            // A short stroke is a tap: it points from the player to the finger.
            if (Math.abs(dx) < cellSize / 3f && Math.abs(dy) < cellSize / 3f) {
                // A tap becomes a vector from the centre of the player's cell to the finger. With
                // cellSize 60, left 0 and the player in column 2, the centre x is 150, so a tap at
                // x 250 gives dx 100.
                dx = event.getX() - left - (board.playerColumn + 0.5f) * cellSize;
                dy = event.getY() - top - (board.playerRow + 0.5f) * cellSize;
            }
            // The larger axis wins. A tie with non-zero dy moves vertically, and dx and dy both 0
            // moves nothing.
            if (Math.abs(dx) > Math.abs(dy))
                board.move(0, dx > 0 ? 1 : -1);
            else if (dy != 0)
                board.move(dy > 0 ? 1 : -1, 0);
            // The view is redrawn after every handled release, whether or not the player moved.
            invalidate();
        }
        // Returning true for ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        return true;
    }
}

// EOF
