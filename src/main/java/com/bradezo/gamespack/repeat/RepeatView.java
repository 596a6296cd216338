/*
 * Draws a memory grid and checks the player's taps against a stored order of cells. onDraw paints
 * the level label and then each cell through drawCell. In the START state, a released touch is
 * turned into a row and column in the static touchRow/touchCol, and RepeatHandler.checkMove
 * compares them with the entry at sequenceIndex. A correct tap marks the cell CORRECT, and 100 ms
 * later a Timer posts a message so handleMessage turns the cell back to FACE and declares WIN once
 * the whole sequence is matched. A wrong tap sets GAME_OVER and disables further checks; all game
 * state lives in static fields here and in RepeatMain.
 */
package com.bradezo.gamespack.repeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import b3.DisplayHelper;

import f3.GameSettings;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class RepeatView extends View {

    /**
     * Cleared by a wrong tap, after which checkMove skips all checking; nothing in this file sets
     * it back to true.
     */
    public static boolean enabled = true;
    /**
     * Static so that the static checkMove can read the cell hit by the last tap.
     */
    static int touchRow;
    static int touchCol;
    /**
     * Replaced each time a RepeatView is built; a no-argument Handler binds to the looper of the
     * thread that constructs it, so handleMessage runs there and not on the timer thread.
     */
    private static RepeatHandler handler;
    /**
     * Serializes posting the reset message from the timer thread with the cell reset and win check
     * in handleMessage.
     */
    private static final Object lock = new Object();

    public RepeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        handler = new RepeatHandler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Clear background
            canvas.drawColor(Color.BLACK);

            // Draw current level indicator
            canvas.drawText("Level: " + (RepeatMain.level + 1), 0, RepeatMain.topOffset - 3, RepeatMain.textPaint);

            // Loop to draw all tiles
            for (int r = 0; r < RepeatMain.rows; r++) {
                for (int c = 0; c < RepeatMain.columns; c++) {
                    drawCell(canvas, c, r);
                }
            }
        } catch (Exception ignored) {
            // Gracefully handle any drawing exceptions
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle input only during START state
        if (RepeatMain.state != RepeatMain.GameState.START) {
            // Returns true even when ignoring input, so the view keeps receiving the rest of the
            // gesture.
            return true;
        }

        int eventAction = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Makes y relative to the grid top; a release above the grid gives a negative y and is
        // ignored by the check below.
        y -= RepeatMain.topOffset;

        if (eventAction == MotionEvent.ACTION_UP && y >= 0) {
            try {
                // Example: topOffset 100, cellHeight 120, a release at y=350 gives y=250, so row
                // 2; at x=130 with cellWidth 120, column 1.
                touchRow = y / RepeatMain.cellHeight;
                touchCol = x / RepeatMain.cellWidth;
                RepeatHandler.checkMove();
            } catch (ArrayIndexOutOfBoundsException ignored) {
                // Ignore tap outside grid bounds
            }
            invalidate();
        }

        return true;
    }

    /**
     * Draws a single tile based on its content and state.
     */
    private void drawCell(Canvas canvas, int col, int row) {
        // Top-left of the cell within the grid; topOffset is added only when drawing.
        int x = RepeatMain.cellWidth * col;
        int y = RepeatMain.cellHeight * row;

        try {
            // In WIN every cell call draws the same bitmap centred on the display, e.g. a
            // 1080-wide screen and a 400-wide bitmap give left 340.
            if (RepeatMain.state == RepeatMain.GameState.WIN) {
                float left = (DisplayHelper.getDisplayMetrics().widthPixels - GameSettings.winBitmap.getWidth()) / 2;
                float top = (DisplayHelper.getDisplayMetrics().heightPixels - GameSettings.winBitmap.getHeight()) / 2;
                canvas.drawBitmap(GameSettings.winBitmap, left, top, null);
                return;
            }

            if (RepeatMain.state == RepeatMain.GameState.GAME_OVER) {
                float left = (DisplayHelper.getDisplayMetrics().widthPixels - GameSettings.loseBitmap.getWidth()) / 2;
                float top = (DisplayHelper.getDisplayMetrics().heightPixels - GameSettings.loseBitmap.getHeight()) / 2;
                canvas.drawBitmap(GameSettings.loseBitmap, left, top, null);
                return;
            }

            // Cells narrower than tall are drawn at their left edge; wider cells are centred by
            // (cellWidth - cellHeight) / 2, e.g. 200 and 160 give an offset of 20.
            if (RepeatMain.cellWidth < RepeatMain.cellHeight) {
                if (RepeatMain.cellStates[row][col] == RepeatMain.RepeatCell.CORRECT) {
                    canvas.drawBitmap(RepeatMain.correctBitmap, x, RepeatMain.topOffset + y, null);
                } else if (RepeatMain.cellStates[row][col] == RepeatMain.RepeatCell.INCORRECT) {
                    canvas.drawBitmap(RepeatMain.incorrectBitmap, x, RepeatMain.topOffset + y, null);
                }
                // The cell picture sits cellHeight / 8 below the CORRECT/INCORRECT overlay, e.g.
                // 20 px for a 160-px cell.
                canvas.drawBitmap(RepeatMain.cellBitmaps[row][col], x, RepeatMain.topOffset + y + RepeatMain.cellHeight / 8.0F, null);
                return;
            }

            if (RepeatMain.cellStates[row][col] == RepeatMain.RepeatCell.CORRECT) {
                canvas.drawBitmap(RepeatMain.correctBitmap, x + (RepeatMain.cellWidth - RepeatMain.cellHeight) / 2.0F, RepeatMain.topOffset + y, null);
            } else if (RepeatMain.cellStates[row][col] == RepeatMain.RepeatCell.INCORRECT) {
                canvas.drawBitmap(RepeatMain.incorrectBitmap, x + (RepeatMain.cellWidth - RepeatMain.cellHeight) / 2.0F, RepeatMain.topOffset + y, null);
            }
            canvas.drawBitmap(RepeatMain.cellBitmaps[row][col], x + (RepeatMain.cellWidth - RepeatMain.cellHeight) / 2.0F, RepeatMain.topOffset + y + (RepeatMain.cellHeight / 8.0F), null);

        } catch (NullPointerException e) {
            Log.d("Error", "Ups");
        }
    }


    static class RepeatHandler extends Handler {
        public static void checkMove() {
            try {
                if (enabled) {
                    int x = RepeatMain.sequence[RepeatMain.sequenceIndex].x;
                    int y = RepeatMain.sequence[RepeatMain.sequenceIndex].y;

                    // The entry's x is compared with the tapped row and its y with the tapped
                    // column.
                    if (x == RepeatView.touchRow && y == RepeatView.touchCol) {
                        // Advanced before the reset is scheduled, so handleMessage sees the
                        // updated count when it checks for a win.
                        RepeatMain.sequenceIndex++;

                        RepeatMain.cellStates[RepeatView.touchRow][RepeatView.touchCol] = RepeatMain.RepeatCell.CORRECT;

                        // Reset the tapped cell shortly afterwards on the handler.
                        final int row = RepeatView.touchRow, col = RepeatView.touchCol;
                        // A non-daemon timer; the task cancels it after its single run so its
                        // thread ends.
                        final Timer timer = new Timer(false);
                        final TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (lock) {
                                        RepeatView.handler.sendMessage(RepeatView.handler.obtainMessage(0, row, col));
                                    }
                                } catch (Exception ignored) {
                                }
                                timer.cancel();
                            }
                        };
                        timer.schedule(task, 100);
                    } else {
                        // A mismatch ends the game at once and restarts the sequence count at
                        // zero.
                        RepeatMain.state = RepeatMain.GameState.GAME_OVER;
                        enabled = false;
                        RepeatMain.sequenceIndex = 0;
                    }
                }

                // If the holder yields null, requireNonNull throws and the catch below swallows
                // it.
                RepeatView m = RepeatMain.repeatViewHolder.get();
                Objects.requireNonNull(m).invalidate();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                // arg1 and arg2 carry the row and column captured when the correct tap was
                // scheduled.
                RepeatMain.cellStates[msg.arg1][msg.arg2] = RepeatMain.RepeatCell.FACE;
                RepeatView m = RepeatMain.repeatViewHolder.get();
                Objects.requireNonNull(m).invalidate();
                // A win is seen only after the last correct cell is reset: with length 4, the
                // fourth correct tap sets the index to 4 and the message 100 ms later finds 4 ==
                // 4.
                if (RepeatMain.sequenceIndex == RepeatMain.sequenceLengths[RepeatMain.level]) {
                    RepeatMain.state = RepeatMain.GameState.WIN;
                    RepeatMain.sequenceIndex = 0;
                }
            }
        }
    }
}

// EOF
