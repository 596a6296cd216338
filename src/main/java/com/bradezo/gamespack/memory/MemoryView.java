/*
 * Draws the memory board from MemoryMain's static fields and turns cards over on touch, keeping up
 * to two turned cards in static fields. When a second, different card is turned, a try is counted
 * and a match is checked. A java.util.Timer then waits one second and posts a message to
 * FlipHandler, which calls resolvePair under a shared lock. resolvePair removes a matching pair
 * from play and lowers MemoryMain.remainingTiles by 2, or turns a missed pair face down again.
 */
package com.bradezo.gamespack.memory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryView extends View {
    /**
     * Shared by the timer thread and FlipHandler, so posting the message and resolving the pair do
     * not overlap.
     */
    private final static Object lock = new Object();
    private final static ThreadLocal<Context> contextHolder = new ThreadLocal<>();
    /**
     * Set on touch when both turned cards show the same face; resolvePair reads and clears it.
     */
    static boolean matchFound = false;
    /**
     * -1 means no card; otherwise the value is (row << 8) + column, e.g. row 2, column 5 is 517,
     * and 517 >> 8 = 2, 517 & 0xff = 5, with room for any grid up to 13 wide.
     */
    private static int firstFlipped = -1;
    private static int secondFlipped = -1;
    TimerTask hideTask;
    Timer hideTimer;
    // message handler class
    private FlipHandler flipHandler;

    public MemoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // allow the board to accept focus
        setFocusable(true);
        setFocusableInTouchMode(true);

        // create a handler to manage board updates
        flipHandler = new FlipHandler();

        resetSelection();
    }

    /**
     * x is the column and y the row, and the cell is shifted down by headerHeight; NON_VISIBLE
     * draws nothing and leaves the black background showing.
     */
    private void drawCell(Canvas canvas, int x, int y) {
        float fx = MemoryMain.cellWidth * x;
        float fy = MemoryMain.cellHeight * y;

        try {
            switch (MemoryMain.board[y][x]) {
                case SHIRT:
                    canvas.drawBitmap(MemoryMain.cardBack, fx, fy + MemoryMain.headerHeight, null);
                    break;
                case FACE:
                    // A face is 3/4 of the cell tall and drawn cellHeight / 8 down, which centres
                    // it vertically; in wide cells it is shifted right by half the spare width,
                    // e.g. 20 px for cellWidth 120 and cellHeight 80.
                    if (MemoryMain.cellWidth < MemoryMain.cellHeight)
                        canvas.drawBitmap(MemoryMain.faceBitmaps[MemoryMain.cardFaces[y][x]], fx, fy
                                + MemoryMain.headerHeight + MemoryMain.cellHeight / 8.0F,
                                null);
                    else
                        canvas.drawBitmap(MemoryMain.faceBitmaps[MemoryMain.cardFaces[y][x]], fx +
                                        (MemoryMain.cellWidth - MemoryMain.cellHeight) / 2.0F, fy + MemoryMain.headerHeight
                                        + MemoryMain.cellHeight / 8.0F, null);
                    break;
                default:
                    return;
            } // switch
        } catch (NullPointerException e) {
            Log.d("Error", "Ups");
        }
    }

    /**
     * Also returns the game to PLAY, so a finished level can be played again from here.
     */
    public void resetSelection() {
        firstFlipped = -1;
        secondFlipped = -1;
        MemoryMain.state = MemoryMain.GameState.PLAY;
    }

    /**
     * Cancelling the pending timer keeps a message from reaching the handler after the view is
     * dropped.
     */
    public void release() {
        flipHandler = null;
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Built in the constructor with no looper given, so android.os.Handler binds to the
     * constructing thread's looper and resolvePair runs on that thread when the timer posts.
     */
    static class FlipHandler extends android.os.Handler {

        /**
         * Also called straight from onTouchEvent when a pair is still showing; any exception is
         * swallowed and leaves the cards as they are.
         */
        public static void resolvePair() {

            try {
                if (matchFound) {
                    matchFound = false;

                    MemoryMain.CellState foundCard = MemoryMain.CellState.NON_VISIBLE;

                    MemoryMain.board[firstFlipped >> 8][firstFlipped & 0xff] = foundCard;
                    MemoryMain.board[secondFlipped >> 8][secondFlipped & 0xff] = foundCard;
                    firstFlipped = secondFlipped = -1;
                    MemoryMain.remainingTiles -= 2;
                } else if (firstFlipped != -1 && secondFlipped != -1) {
                    MemoryMain.CellState missedCard = MemoryMain.CellState.SHIRT;

                    MemoryMain.board[firstFlipped >> 8][firstFlipped & 0xff] = missedCard;
                    MemoryMain.board[secondFlipped >> 8][secondFlipped & 0xff] = missedCard;
                    firstFlipped = secondFlipped = -1;
                }
                MemoryMain.view.invalidate();
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message message) {
            synchronized (lock) {
                resolvePair();
            }
        }
    }

    // draw the board on the screen
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            try {
                canvas.drawColor(Color.BLACK);

                // Reads e.g. "Tries: 7  Level: 3  Best: 5", with Best only once a record exists,
                // and is drawn 3 px above the header's lower edge.
                String toDraw = "Tries: " + MemoryMain.tries + "  Level: " + (MemoryMain.currentLevel + 1);
                if (MemoryMain.bestTries[MemoryMain.currentLevel] != 0)
                    toDraw += "  Best: " + MemoryMain.bestTries[MemoryMain.currentLevel];

                canvas.drawText(toDraw, 0, MemoryMain.headerHeight - 3, MemoryMain.paint);

                // Draw main play area.
                // set the cell backgrounds
                for (int i = 0; i < MemoryMain.rows; i++) {
                    for (int j = 0; j < MemoryMain.columns; j++) {
                        drawCell(canvas, j, i);
                    } // for
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // react to touch events
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // get the touched square based on the screen position
        int xPos = (int) event.getX();
        // y is measured from below the header, so touches in the header are negative and ignored.
        int yPos = (int) event.getY() - MemoryMain.headerHeight;

        try {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    // Only a face-down card reacts; a tap past the grid that indexes beyond the
                    // board throws ArrayIndexOutOfBoundsException, which is caught and ignores the
                    // tap.
                    if (yPos >= 0 && (MemoryMain.board[yPos / MemoryMain.cellHeight][xPos / MemoryMain.cellWidth] == MemoryMain.CellState.SHIRT)) {
                        // A pair still showing from the last try is settled first, so the player
                        // need not wait for the timer.
                        if (firstFlipped != -1 && secondFlipped != -1) {
                            MemoryView.FlipHandler.resolvePair();
                        }

                        if (firstFlipped == -1) {
                            firstFlipped = ((yPos / MemoryMain.cellHeight) << 8) + xPos / MemoryMain.cellWidth;
                            MemoryMain.board[yPos / MemoryMain.cellHeight][xPos / MemoryMain.cellWidth] = MemoryMain.CellState.FACE;
                        }
                        else if (secondFlipped == -1) {
                            secondFlipped = ((yPos / MemoryMain.cellHeight) << 8) + xPos / MemoryMain.cellWidth;

                            // Tapping the same card twice clears the second slot without counting
                            // a try.
                            if (firstFlipped != secondFlipped) {
                                MemoryMain.tries++;
                                MemoryMain.board[yPos / MemoryMain.cellHeight][xPos / MemoryMain.cellWidth] = MemoryMain.CellState.FACE;

                                if (MemoryMain.cardFaces[firstFlipped >> 8][firstFlipped & 0xff]
                                        == MemoryMain.cardFaces[secondFlipped >> 8][secondFlipped & 0xff]) {
                                    matchFound = true;
                                }

                                hideTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            synchronized (lock) {
                                                // send a message to update the board
                                                flipHandler.sendEmptyMessage(0);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                };
                                // Cancelling the earlier timer leaves only the latest pair's
                                // one-second delay to trigger resolvePair.
                                if (hideTimer != null)
                                    hideTimer.cancel();
                                hideTimer = new Timer(false);
                                hideTimer.schedule(hideTask, 1000);
                            } else
                                secondFlipped = -1;
                        }
                    }
                    break;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Redraws after every release, whether or not a card was turned.
        if (action == MotionEvent.ACTION_UP)
            invalidate();
        return true;
    }

    public void setContext(Context context) {
        contextHolder.set(context);
    }
}
