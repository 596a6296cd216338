/*
 * Wins the rotating jigsaw at a saved level. The tests check that winning level 1 moves play to
 * level 2 and unlocks it, and that winning level 89 finishes the activity. RotatePuzzleMain's
 * statics levelIndex, maxUnlockedLevel and soundPending are read directly.
 */
package com.bradezo.gamespack.rotate_puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import b3.Tile;
import com.bradezo.gamespack.Launch;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RotatePuzzleMainTest {

    // Opens the saved level, drags each tile onto the one lying in its place, then taps each until it stands upright.
    private static RotatePuzzleMain solve(int level) {
        Launch.saved("RotateJigsawLastOpenLevel", level);
        RotatePuzzleMain game = (RotatePuzzleMain) Launch.level(ViewIds.rotate_button, level);
        Tile[] tiles = Launch.field(game.puzzleView, "tiles");
        for (Tile tile : tiles)
            for (Tile other : tiles)
                if (other != tile && other.getX() == tile.getHomeX() && other.getY() == tile.getHomeY())
                    Launch.drag(game.puzzleView, tile.getX() + 5, tile.getY() + 5, other.getX() + 5, other.getY() + 5);
        for (Tile tile : tiles)
            for (int turns = (360 - (int) tile.getAngle()) / 90 % 4; turns > 0; turns--) {
                // The win's sound must not be pending before the last tap.
                assertFalse(RotatePuzzleMain.soundPending);
                Launch.drag(game.puzzleView, tile.getX() + 5, tile.getY() + 5, tile.getX() + 5, tile.getY() + 5);
            }
        // Half a second lets the game's tick take the win.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return game;
    }

    @Test
    public void tilesHomeAndUprightOpenTheNextLevel() {
        solve(1);
        assertEquals(2, RotatePuzzleMain.levelIndex);
        assertEquals(2, RotatePuzzleMain.maxUnlockedLevel);
    }

    @Test
    public void theLastLevelClosesTheGame() {
        assertTrue(solve(89).isFinishing());
        assertEquals(89, RotatePuzzleMain.maxUnlockedLevel);
    }
}
