/*
 * Tests the sum game launched from the menu. start idles the looper, takes the first child of the
 * game container as the GameView, and reads its private cells grid through Launch.field. drag
 * writes two numbers into the top-left cells, drags across them with down, move and up events at
 * their centres, and returns the stored best score.
 */
package com.bradezo.gamespack.sum_game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import f3.GameSettings;
import f3.ViewIds;
import com.bradezo.gamespack.Launch;

@RunWith(RobolectricTestRunner.class)
public class SumActivityTest {
    private GameView view;
    private NumberCell[][] cells;

    private void start() throws Exception {
        Activity activity = Launch.fromMenu(ViewIds.sum_button);
        shadowOf(Looper.getMainLooper()).idle();
        view = (GameView) ((ViewGroup) activity.findViewById(ViewIds.gameContainer)).getChildAt(0);
        cells = Launch.field(view, "cells");
    }

    // Drags from the first cell to its right neighbour, holding the given numbers.
    private int drag(long first, long second) {
        cells[0][0].setValue(first);
        cells[0][1].setValue(second);
        touch(MotionEvent.ACTION_DOWN, cells[0][0]);
        touch(MotionEvent.ACTION_MOVE, cells[0][1]);
        touch(MotionEvent.ACTION_UP, cells[0][1]);
        return GameSettings.preferences.getInt("SumGameBestScore", 0);
    }

    private void touch(int action, NumberCell cell) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.getBounds().centerX(), cell.getBounds().centerY(), 0));
    }

    @Test
    public void pathOfTheTargetSumScoresAndRaisesTheTarget() throws Exception {
        start();
        // 3 + (-2) = 1 is the target sum, and this path scores 2.
        assertEquals(2, drag(3, -2));
        // The raised target is 2, and 1 + 1 meets it, so this path adds 4 and the best becomes 2 +
        // 4 = 6.
        assertEquals(2 + 2 * 2, drag(1, 1));
    }

    @Test
    public void pathOfAnotherSumScoresNothing() throws Exception {
        start();
        // 2 + 2 = 4 is not the target, so the best stays 0 and both cells keep their values.
        assertEquals(0, drag(2, 2));
        assertTrue(cells[0][0].getValue() == 2 && cells[0][1].getValue() == 2);
    }
}
