/*
 * Tests the sequence game through the static state of RepeatMain, imported statically. The game
 * first shows the sequence, then waits in START for taps; a right run gives WIN and then the next
 * level, and a wrong cell gives GAME_OVER and the same level again. Looper time moves the showing
 * forward, while tap also sleeps real time for the Timer. middle samples the drawn screen centre,
 * which is compared with the first pixel of the win or lose picture.
 */
package com.bradezo.gamespack.repeat;

import static com.bradezo.gamespack.repeat.RepeatMain.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;

import com.bradezo.gamespack.Launch;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RepeatTest {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Taps the cell; a right cell is turned back by a java.util.Timer 100 ms later.
    static void tap(Point cell) throws InterruptedException {
        // A Point's x is the row and its y the column; for example, Point(1, 0) is tapped at (1,
        // topOffset + cellHeight + 1).
        repeatViewHolder.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                cell.y * cellWidth + 1, topOffset + cell.x * cellHeight + 1, 0));
        // The Timer runs on its own thread by the wall clock, so real time must pass; idle(0) then
        // runs what it posted.
        Thread.sleep(300);
        idle(0);
    }

    // The middle of the screen, where the win and game-over pictures are drawn.
    static int middle() {
        RepeatView view = repeatViewHolder.get();
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void theShownCellsTappedBackWinAndOpenTheNextLevel() throws InterruptedException {
        Launch.level(ViewIds.repeat_button, 0);
        idle(500);
        // Half a second in, the first cell of the sequence is showing, in the INCORRECT state.
        assertEquals(RepeatCell.INCORRECT, cellStates[sequence[0].x][sequence[0].y]);
        idle(1000);
        // By 1.5 s the showing is over and the game waits for taps.
        assertEquals(GameState.START, state);
        for (Point cell : sequence)
            tap(cell);
        assertEquals(GameState.WIN, state);
        assertEquals(GameSettings.winBitmap.getPixel(0, 0), middle());
        idle(2000);
        assertEquals(1, level);
        assertEquals(1, highestLevel);
        assertEquals(GameState.SHOW, state);
        // Clearing the static before the menu reopens proves that the 1 is read back from saved
        // settings.
        highestLevel = 0;
        Launch.menu();
        assertEquals(1, highestLevel);
    }

    @Test
    public void aWrongCellEndsTheRoundAndTheLevelIsShownAgain() throws InterruptedException {
        Launch.level(ViewIds.repeat_button, 0);
        Point[] shown = sequence;
        idle(1500);
        // 1 - x swaps row 0 and row 1, so the tap lands in the same column on the other row, which
        // is a wrong cell.
        tap(new Point(1 - shown[0].x, shown[0].y));
        assertEquals(GameState.GAME_OVER, state);
        assertEquals(GameSettings.loseBitmap.getPixel(0, 0), middle());
        idle(2000);
        assertEquals(0, level);
        // After a loss the very same sequence array is shown again.
        assertSame(shown, sequence);
        assertEquals(GameState.SHOW, state);
        idle(1500);
        tap(shown[0]);
        // One right tap moves sequenceIndex from 0 to 1.
        assertEquals(1, sequenceIndex);
    }
}
