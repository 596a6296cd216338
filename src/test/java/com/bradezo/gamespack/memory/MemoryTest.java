package com.bradezo.gamespack.memory;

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
import org.robolectric.RuntimeEnvironment;

import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

    static void tap(int card) {
        MemoryMain.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                card % MemoryMain.columns * MemoryMain.cellWidth + 1,
                MemoryMain.headerHeight + card / MemoryMain.columns * MemoryMain.cellHeight + 1, 0));
    }

    static int face(int card) {
        return MemoryMain.cardFaces[card / MemoryMain.columns][card % MemoryMain.columns];
    }

    // The turned cards are resolved by a java.util.Timer a second later; it posts to the main looper.
    static void waitTurn() throws InterruptedException {
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Turns the pairs face by face (the next pick resolves the last pair at once), then lets the ticker go on.
    static void playLevel() throws InterruptedException {
        int cards = MemoryMain.rows * MemoryMain.columns;
        for (int f = 0; f < cards / 2; f++)
            for (int card = 0; card < cards; card++)
                if (face(card) == f)
                    tap(card);
        waitTurn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aMissTurnsBackPairsGoAndTheNextLevelOpens() throws InterruptedException {
        MemoryMain game = (MemoryMain) Launch.level(ViewIds.memory_button, 0);
        assertEquals(BitmapFactory.decodeResource(game.getResources(), GameSettings.cardBackIdAlt).getPixel(0, 0),
                MemoryMain.cardBack.getPixel(0, 0));
        int other = face(1) != face(0) ? 1 : 2;
        tap(0);
        tap(other);
        assertEquals(MemoryMain.CellState.FACE, MemoryMain.board[other / 2][other % 2]);
        waitTurn();
        assertEquals(MemoryMain.CellState.SHIRT, MemoryMain.board[0][0]);
        assertEquals(MemoryMain.CellState.SHIRT, MemoryMain.board[other / 2][other % 2]);

        playLevel();
        assertEquals(3, MemoryMain.bestTries[0]);
        assertEquals(1, MemoryMain.currentLevel);
        assertEquals(1, MemoryMain.highestLevel);
        assertEquals(3, MemoryMain.columns);
        assertEquals(MemoryMain.CellState.SHIRT, MemoryMain.board[1][2]);
    }

    // The last level's best is saved and read back; play goes on from the first level.
    @Test
    public void theLastLevelsBestIsKeptAndPlayGoesOn() throws InterruptedException {
        int last = MemoryMain.levelSizes.length - 1;
        RuntimeEnvironment.getApplication().getSharedPreferences("ValentineGamesPrefs", 0).edit()
                .putInt("LastOpenLevel", last).putInt("BestScoreLevel" + (last + 1), 99).commit();
        MemoryMain game = (MemoryMain) Launch.level(ViewIds.memory_button, last);
        playLevel();
        assertEquals(0, MemoryMain.currentLevel);
        assertEquals(MemoryMain.CellState.SHIRT, MemoryMain.board[1][1]);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        game.onDestroy();
        Launch.menu();
        assertEquals(last, MemoryMain.highestLevel);
        assertEquals(72, MemoryMain.bestTries[last]);
    }
}
