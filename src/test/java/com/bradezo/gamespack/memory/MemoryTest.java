package com.bradezo.gamespack.memory;

import static com.bradezo.gamespack.memory.MemoryMain.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bradezo.gamespack.Launch;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

    /**
     * Cards are numbered row by row below the header; the tap lands 1 px inside the top-left
     * corner.
     */
    static void tap(int card) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                card % columns * cellWidth + 1, headerHeight + card / columns * cellHeight + 1, 0));
    }

    static int face(int card) {
        return cardFaces[card / columns][card % columns];
    }

    // A java.util.Timer resolves the turned cards a second later, through the main looper.
    static void waitTurn() throws InterruptedException {
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Turns the pairs face by face (a pick resolves the pair before it at once), then lets the ticker go on.
    static void playLevel() throws InterruptedException {
        // Faces run from 0 to rows*columns/2 - 1, each on two cards.
        for (int f = 0; f < rows * columns / 2; f++)
            for (int card = 0; card < rows * columns; card++)
                if (face(card) == f)
                    tap(card);
        waitTurn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aMissTurnsBackPairsGoAndTheNextLevelOpens() throws InterruptedException {
        MemoryMain game = (MemoryMain) Launch.level(ViewIds.memory_button, 0);
        assertEquals(BitmapFactory.decodeResource(game.getResources(), GameSettings.cardBackIdAlt).getPixel(0, 0),
                cardBack.getPixel(0, 0));
        // A face lies on only two cards, so if card 1 matches card 0, card 2 cannot.
        int other = face(1) != face(0) ? 1 : 2;
        tap(0);
        tap(other);
        // The second pick stays face up until the timer resolves it.
        assertEquals(CellState.FACE, board[other / 2][other % 2]);
        waitTurn();
        assertEquals(CellState.SHIRT, board[0][0]);
        assertEquals(CellState.SHIRT, board[other / 2][other % 2]);

        playLevel();
        assertEquals(3, bestTries[0]);
        assertEquals(1, currentLevel);
        assertEquals(1, highestLevel);
        assertEquals(CellState.SHIRT, board[1][2]);
    }

    // A pick within the second turns the missed pair back at once; the pair picked next stays up for its own second.
    @Test
    public void theNextPairStaysUpForItsSecond() throws InterruptedException {
        Launch.level(ViewIds.memory_button, 0);
        // next is whichever of cards 1 and 2 is not other.
        int other = face(1) != face(0) ? 1 : 2, next = other == 1 ? 2 : 1;
        tap(0);
        tap(other);
        // 700 ms falls inside the missed pair's second.
        Thread.sleep(700);
        tap(next);
        tap(0);
        // 500 ms later, the new pair is still within its own second.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CellState.FACE, board[next / 2][next % 2]);
        assertEquals(CellState.FACE, board[0][0]);
    }

    // The last level's best (fewest tries) is saved and read back; play goes on from the first level.
    @Test
    public void theLastLevelsBestIsKeptAndPlayGoesOn() throws InterruptedException {
        int last = levelSizes.length - 1;
        // These keys carry no game prefix; level keys count from 1.
        Launch.saved("LastOpenLevel", last);
        Launch.saved("BestScoreLevel" + (last + 1), 99);
        MemoryMain game = (MemoryMain) Launch.level(ViewIds.memory_button, last);
        playLevel();
        // Winning the last level goes back to level 0.
        assertEquals(0, currentLevel);
        assertEquals(CellState.SHIRT, board[1][1]);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        game.onDestroy();
        Launch.menu();
        assertEquals(last, highestLevel);
        // The 99 saved earlier gives way to this play's fewer tries.
        assertEquals(72, bestTries[last]);
    }
}
