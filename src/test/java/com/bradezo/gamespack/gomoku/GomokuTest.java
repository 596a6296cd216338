/*
 * Robolectric tests of five-in-a-row against the phone, played on the static board in GomokuBoard.
 * Its cells are indexed [h][v] from 1, and slot 0 of a cell holds the stone: 1 for the player and
 * 2 for the phone, as the tests use them. A tap sends DOWN and then UP at the centre of a cell,
 * computed from the cell size, and the phone answers each accepted tap with a stone of its own.
 * The tests read the win state, win line, last reply and game-over flag straight from the board's
 * statics.
 */
package com.bradezo.gamespack.gomoku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bradezo.gamespack.Launch;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GomokuTest {
    private final char[][][] cells = GomokuBoard.cells;
    private final GomokuMain main = (GomokuMain) Launch.fromMenu(ViewIds.gomoku_button);

    private void tap(int h, int v) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            main.gomokuView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (h - 0.5f) * GomokuMain.cellWidth, (v - 0.5f) * GomokuMain.cellHeight, 0));
    }

    private long stones(int stone) {
        return Arrays.stream(cells).flatMap(Arrays::stream).filter(cell -> cell[0] == stone).count();
    }

    @Test
    public void thePhoneAnswersEachTapAndItsFiveInARowEndsTheGameWithTheWinSound() {
        List<ShadowMediaPlayer> players = Launch.sounds();
        // the player never has two stones in five cells of a line
        for (int v = 1; v <= GomokuView.rows; v++)
            for (int h = 1; h <= GomokuView.columns; h++)
                if ((h + 2 * v) % 5 == 0 && cells[h][v][0] == 0 && GomokuBoard.gameOver == 0)
                    tap(h, v);
        // winState 3 marks the phone's five, and every cell of winLine must hold a phone stone.
        assertEquals(3, GomokuBoard.winState);
        for (int[] c : GomokuBoard.winLine)
            assertEquals(2, cells[c[0]][c[1]][0]);
        // The win sound is counted only after half a second on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, players.size());
        main.helpButton.performClick();
        assertTrue(((TextView) Launch.next(main).findViewById(ViewIds.helpText)).length() > 0);
    }

    @Test
    public void tapsOnAStoneOrOffTheBoardAreIgnoredUndoTakesBackAPairFourIsNotFiveAndASmallerBoardStartsEmpty() {
        tap(10, 12);
        tap(1, 1);
        // moveX and moveY hold the phone's reply to the tap at (1,1), read before later taps
        // change them.
        int h = GomokuBoard.moveX, v = GomokuBoard.moveY;
        // The centre is already taken and the next tap is two rows below the board, so neither
        // adds a stone. One opening stone plus two replies gives the 3 phone stones.
        tap(GomokuView.columns / 2, GomokuView.rows / 2);
        tap(1, GomokuView.rows + 2);
        assertEquals(3, stones(2));
        main.undoButton.performClick();
        // Undo removes the last pair: the player's stone at (1,1) and the phone's answer at (h,
        // v).
        assertEquals(0, cells[1][1][0] + cells[h][v][0]);
        assertEquals(2, stones(2));
        // Player stones at 2..4 on row 1 plus the tap at 5 make four, which must not end the game.
        // The fifth goes to (6,1), or to (1,1) if the phone has taken 6.
        cells[2][1][0] = cells[3][1][0] = cells[4][1][0] = 1;
        tap(5, 1);
        assertEquals(0, GomokuBoard.gameOver);
        tap(cells[6][1][0] == 0 ? 6 : 1, 1);
        // winState 2 marks the player's five.
        assertEquals(2, GomokuBoard.winState);
        main.sizeButton.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Item 0 of the size dialog gives 7 columns. The new board holds no player stone and one
        // phone stone.
        assertEquals(7, GameSettings.preferences.getInt("ColNumber", 0));
        assertEquals(0, stones(1));
        assertEquals(1, stones(2));
        // all 7 x 9 cells but the far corner taken, with no five: the phone has no cell left on the board,
        // and plays none outside it
        for (int i = 1; i <= 7; i++)
            for (int j = 1; j <= 9; j++)
                cells[i][j][0] = (char) (i + j == 16 ? 0 : (i + 2 * j + 1) % 5 == 0 ? 2 : 1);
        long phone = stones(2);
        // i + j == 16 only at (7,9), the one empty cell. After the player fills it, the phone's
        // stone count and gameOver stay unchanged.
        tap(7, 9);
        assertEquals(phone, stones(2));
        assertEquals(0, GomokuBoard.gameOver);
    }
}
