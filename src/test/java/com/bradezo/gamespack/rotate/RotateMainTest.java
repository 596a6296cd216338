/*
 * Wins rotate levels by tapping each tile of the private "tiles" array of the view until it stands
 * upright, then giving the game's tick 500 ms. The tests check that level 0 opens level 1, that
 * level 89 finishes the activity, and that each win's player is released. RotateMain's statics
 * levelIndex, maxLevel and musicPending are read directly.
 */
package com.bradezo.gamespack.rotate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import b3.Tile;
import com.bradezo.gamespack.Launch;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RotateMainTest {

    private static RotateMain solve(int level) {
        // Saving the level as the last open one lets it be opened.
        Launch.saved("RotateLastOpenLevel", level);
        RotateMain game = (RotateMain) Launch.level(ViewIds.rotate_only_button, level);
        turn(game);
        return game;
    }

    // Taps every tile, each starting turned, until it stands upright; then the game's tick.
    private static void turn(RotateMain game) {
        for (Tile tile : (Tile[]) Launch.field(game.rotateView, "tiles")) {
            assertNotEquals(0, tile.getAngle(), 0);
            // The count assumes each tap adds 90 degrees; a tile at 90 needs 3 taps to reach 360,
            // and one at 270 needs 1.
            for (int turns = (360 - (int) tile.getAngle()) / 90; turns > 0; turns--) {
                // Checked before every tap, so the win's music must not be pending until the last
                // tap.
                assertFalse(RotateMain.musicPending);
                Launch.drag(game.rotateView, tile.getX() + 5, tile.getY() + 5, tile.getX() + 5, tile.getY() + 5);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void allTilesUprightOpenTheNextLevel() {
        solve(0);
        // Winning level 0 moves play to level 1 and opens it.
        assertEquals(1, RotateMain.levelIndex);
        assertEquals(1, RotateMain.maxLevel);
    }

    @Test
    public void theSoundsOfTheWinsAreReleased() {
        List<ShadowMediaPlayer> players = Launch.sounds();
        ActivityController<RotateMain> game = Launch.play(Launch.fromMenu(ViewIds.rotate_only_button), 0, RotateMain.class);
        turn(game.get());
        turn(game.get());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // The second win's player is released only when the activity is destroyed.
        game.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void theLastLevelClosesTheGame() {
        // Level 89 is the last one; winning it must finish the activity and keep maxLevel at 89.
        assertTrue(solve(89).isFinishing());
        assertEquals(89, RotateMain.maxLevel);
    }
}
