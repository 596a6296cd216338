package com.bradezo.gamespack.match;

import static com.bradezo.gamespack.match.MatchMain.*;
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
public class MatchTest {

    /**
     * Tiles are numbered row by row below the header. For example, with 4 columns, tile 6 is row
     * 1, column 2. The tap lands 1 px inside its top-left corner.
     */
    static void tap(int tile) {
        ((MatchView) viewHolder.get()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                tile % columns * tileWidth + 1, headerHeight + tile / columns * tileHeight + 1, 0));
    }

    static int face(int tile) {
        return tileIds[tile / columns][tile % columns];
    }

    static TileState state(int tile) {
        return tileStates[tile / columns][tile % columns];
    }

    // Turns the threes face by face (a pick resolves the three before it at once); a java.util.Timer
    // resolves the last a second later, through the main looper; then the ticker goes on.
    static void playLevel() throws InterruptedException {
        // Faces run from 0 to rows*columns/3 - 1, each on three tiles.
        for (int f = 0; f < rows * columns / 3; f++)
            for (int tile = 0; tile < rows * columns; tile++)
                if (face(tile) == f)
                    tap(tile);
        // 1200 ms outlasts the timer's second; the looper then runs its result and one more second
        // of the ticker.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aMissTurnsBackThreesGoAndTheNextLevelOpens() throws InterruptedException {
        MatchMain game = (MatchMain) Launch.level(ViewIds.match_button, 0);
        // Pixel (0,0) shows that the alternative card back is in use.
        assertEquals(BitmapFactory.decodeResource(game.getResources(), GameSettings.cardBackIdAlt).getPixel(0, 0),
                shirtBitmap.getPixel(0, 0));
        // Among tiles 1 to 3, one face differs from tile 0. For example, if tiles 1 and 2 match
        // tile 0, tile 3 must differ, giving {0, 3, 1}.
        int other = face(1) != face(0) ? 1 : face(2) != face(0) ? 2 : 3;
        int[] miss = {0, other, other == 1 ? 2 : 1};
        for (int tile : miss)
            tap(tile);
        // The third pick stays face up until the timer resolves it.
        assertEquals(TileState.FACE, state(miss[2]));
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        for (int tile : miss)
            assertEquals(TileState.SHIRT, state(tile));

        playLevel();
        assertEquals(3, bestScores[0]);
        assertEquals(1, levelIndex);
        assertEquals(1, lastOpenLevel);
        assertEquals(TileState.SHIRT, state(8));
    }

    // A pick within the second turns the missed three back at once; the three picked next stay up for their own second.
    @Test
    public void theNextThreeStayUpForTheirSecond() throws InterruptedException {
        Launch.level(ViewIds.match_button, 0);
        int other = face(1) != face(0) ? 1 : face(2) != face(0) ? 2 : 3;
        // next holds three tiles outside miss.
        int[] miss = {0, other, other == 1 ? 2 : 1}, next = {other == 3 ? 2 : 3, 4, 5};
        for (int tile : miss)
            tap(tile);
        // 700 ms falls inside the missed three's second.
        Thread.sleep(700);
        for (int tile : next)
            tap(tile);
        // 500 ms later, the next three are still within their own second.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (int tile : next)
            assertEquals(TileState.FACE, state(tile));
    }

    // The last level's best (fewest tries) is saved and read back; play goes on from the first level.
    @Test
    public void theLastLevelsBestIsKeptAndPlayGoesOn() throws InterruptedException {
        int last = levelSizes.length - 1;
        // Level keys count from 1, so the last index is saved under last + 1.
        Launch.saved("MatchLastOpenLevel", last);
        Launch.saved("MatchBestScoreLevel" + (last + 1), 99);
        MatchMain game = (MatchMain) Launch.level(ViewIds.match_button, last);
        playLevel();
        assertEquals(0, levelIndex);
        assertEquals(TileState.SHIRT, state(5));
        game.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        game.onDestroy();
        Launch.menu();
        assertEquals(last, lastOpenLevel);
        // The 99 saved earlier gives way to the fewer tries of this play.
        assertEquals(44, bestScores[last]);
    }
}
