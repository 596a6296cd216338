/*
 * Tests the 2248 board by writing tile values straight into the private "board" of the view and
 * dragging between tile centres. Two 8s merge into 16 and store 16 as the best for mode 0 in
 * GameSettings.preferences; a 2 dragged onto a 4 changes neither the tiles nor the best. A board
 * with no equal neighbours shows the game-over dialog after a touch, and its positive button must
 * bring in a new board array.
 */
package com.bradezo.gamespack.puzzle2248;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import f3.GameSettings;
import f3.ViewIds;
import s3.ModeKeys;
import com.bradezo.gamespack.Launch;

@RunWith(RobolectricTestRunner.class)
public class Puzzle2248ActivityTest {
    private GameView view;

    /**
     * Idling the looper first lets the game view be added, so it can be taken as the first child
     * of gameContainer.
     */
    private Tile[][] start() throws Exception {
        Activity activity = Launch.fromMenu(ViewIds.puzzle_2248_button);
        shadowOf(Looper.getMainLooper()).idle();
        view = (GameView) ((ViewGroup) activity.findViewById(ViewIds.gameContainer)).getChildAt(0);
        return tiles();
    }

    private Tile[][] tiles() throws Exception {
        // The board is read again on each call, so after a restart it returns the array in use at
        // that moment.
        return Launch.field(view, "board");
    }

    private void drag(Tile from, Tile to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    private void touch(int action, Tile tile) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, tile.getBounds().centerX(), tile.getBounds().centerY(), 0));
    }

    /**
     * Mode 0's best score, or 0 when none has been saved.
     */
    private static long best() {
        return GameSettings.preferences.getLong(ModeKeys.keyFor(0), 0);
    }

    @Test
    public void equalTilesMergeAndScore() throws Exception {
        Tile[][] tiles = start();
        tiles[0][0].setValue(8);
        tiles[0][1].setValue(8);
        drag(tiles[0][0], tiles[0][1]);
        assertEquals(16, tiles[0][1].getValue());
        // The test only requires that the dragged-from cell holds no more than 8 afterwards.
        assertTrue(tiles[0][0].getValue() <= 8);
        assertEquals(16, best());
    }

    @Test
    public void unequalTilesDoNotMerge() throws Exception {
        Tile[][] tiles = start();
        tiles[0][0].setValue(2);
        tiles[0][1].setValue(4);
        drag(tiles[0][0], tiles[0][1]);
        assertTrue(tiles[0][0].getValue() == 2 && tiles[0][1].getValue() == 4);
        assertEquals(0, best());
    }

    @Test
    public void noMoveLeftEndsTheGameAndOkRestarts() throws Exception {
        Tile[][] tiles = start();
        // No tile equals one of its eight neighbours.
        for (int row = 0; row < tiles.length; row++)
            for (int col = 0; col < tiles[row].length; col++)
                tiles[row][col].setValue(2L << (col % 2 + 2 * (row % 2)));
        // Pressing and lifting on one tile, with no move, is enough to make the view find that no
        // move is left.
        touch(MotionEvent.ACTION_DOWN, tiles[0][0]);
        touch(MotionEvent.ACTION_UP, tiles[0][0]);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The restart must replace the board array, not reuse the old one.
        assertNotSame(tiles, tiles());
    }
}
