package com.bradezo.gamespack.match;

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
public class MatchTest {

    static void tap(int tile) {
        ((MatchView) MatchMain.viewHolder.get()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                tile % MatchMain.columns * MatchMain.tileWidth + 1,
                MatchMain.headerHeight + tile / MatchMain.columns * MatchMain.tileHeight + 1, 0));
    }

    static MatchMain.TileState state(int tile) {
        return MatchMain.tileStates[tile / MatchMain.columns][tile % MatchMain.columns];
    }

    // The picks are resolved by a java.util.Timer a second later; it posts to the main looper.
    static void waitTurn() throws InterruptedException {
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Turns the threes face by face (the next pick resolves the last three at once), then lets the ticker go on.
    static void playLevel() throws InterruptedException {
        int tiles = MatchMain.rows * MatchMain.columns;
        for (int f = 0; f < tiles / 3; f++)
            for (int tile = 0; tile < tiles; tile++)
                if (MatchMain.tileIds[tile / MatchMain.columns][tile % MatchMain.columns] == f)
                    tap(tile);
        waitTurn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aMissTurnsBackThreesGoAndTheNextLevelOpens() throws InterruptedException {
        MatchMain game = (MatchMain) Launch.level(ViewIds.match_button, 0);
        assertEquals(BitmapFactory.decodeResource(game.getResources(), GameSettings.cardBackIdAlt).getPixel(0, 0),
                MatchMain.shirtBitmap.getPixel(0, 0));
        int other = 1;
        while (MatchMain.tileIds[other / 3][other % 3] == MatchMain.tileIds[0][0])
            other++;
        int[] miss = {0, other, other == 1 ? 2 : 1};
        for (int tile : miss)
            tap(tile);
        assertEquals(MatchMain.TileState.FACE, state(miss[2]));
        waitTurn();
        for (int tile : miss)
            assertEquals(MatchMain.TileState.SHIRT, state(tile));

        playLevel();
        assertEquals(3, MatchMain.bestScores[0]);
        assertEquals(1, MatchMain.levelIndex);
        assertEquals(1, MatchMain.lastOpenLevel);
        assertEquals(MatchMain.TileState.SHIRT, state(8));
    }

    // The last level's best is saved and read back; play goes on from the first level.
    @Test
    public void theLastLevelsBestIsKeptAndPlayGoesOn() throws InterruptedException {
        int last = MatchMain.levelSizes.length - 1;
        RuntimeEnvironment.getApplication().getSharedPreferences("ValentineGamesPrefs", 0).edit()
                .putInt("MatchLastOpenLevel", last).putInt("MatchBestScoreLevel" + (last + 1), 99).commit();
        MatchMain game = (MatchMain) Launch.level(ViewIds.match_button, last);
        playLevel();
        assertEquals(0, MatchMain.levelIndex);
        assertEquals(MatchMain.TileState.SHIRT, state(5));
        game.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        game.onDestroy();
        Launch.menu();
        assertEquals(last, MatchMain.lastOpenLevel);
        assertEquals(44, MatchMain.bestScores[last]);
    }
}
