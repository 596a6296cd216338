/*
 * Robolectric tests of the Sokoban activity. Each test opens a level through Launch, replays
 * swipes on its view, and checks the level counter, the stored preference, restart, the release of
 * the media players, and that the activity finishes after the last level. play stores the level as
 * the last open one before launching it. swipe turns each letter into a 100-pixel drag from
 * (150,150), then idles the main looper 500 ms so work the game has posted runs before any
 * assertion.
 */
package com.bradezo.gamespack.sokoban;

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

import com.bradezo.gamespack.Launch;
import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SokobanMainTest {

    // Opens the saved level and plays the moves.
    private static SokobanMain play(int level, String moves) {
        Launch.saved("SokobanLastOpenLevel", level);
        SokobanMain game = (SokobanMain) Launch.level(ViewIds.sokoban_button, level);
        swipe(game, moves);
        return game;
    }

    // Swipes the moves (U moves up a row), then waits for the game to see the boxes home.
    private static void swipe(SokobanMain game, String moves) {
        for (char move : moves.toCharArray()) {
            // d is the letter's index in "ULDR": 0 up, 1 left, 2 down, 3 right; 'L' gives 1, so
            // the drag ends at (50,150). Any other letter gives -1 and a zero-length drag.
            int d = "ULDR".indexOf(move);
            Launch.drag(game.sokobanView, 150, 150, 150 + (d == 1 ? -100 : d == 3 ? 100 : 0), 150 + (d == 0 ? -100 : d == 2 ? 100 : 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void boxesOnTheTargetsOpenTheNextLevelAndRestartSetsItUpAgain() {
        // "RR" solves level 0, so the current level becomes 1 and the stored last open level is 1.
        SokobanMain game = play(0, "RR");
        assertEquals(1, SokobanMain.currentLevel);
        assertEquals(1, GameSettings.preferences.getInt("SokobanLastOpenLevel", 0));

        int row = game.sokobanView.board.playerRow;
        // A 100-pixel upward drag moves the player one row up, and restart must put it back on its
        // starting row.
        Launch.drag(game.sokobanView, 150, 150, 150, 50);
        assertEquals(row - 1, game.sokobanView.board.playerRow);
        game.findViewById(ViewIds.restart).performClick();
        assertEquals(row, game.sokobanView.board.playerRow);
    }

    @Test
    public void theSoundsOfTheWinsAreReleased() {
        List<ShadowMediaPlayer> players = Launch.sounds();
        // Launching through a controller lets the test destroy the activity itself afterwards.
        ActivityController<SokobanMain> game = Launch.play(Launch.fromMenu(ViewIds.sokoban_button), 0, SokobanMain.class);
        swipe(game.get(), "RR");
        // These moves solve level 1, giving a second win.
        swipe(game.get(), "UUDDRUU");
        // After two wins the first player has ended, while the second player ends only once the
        // activity is destroyed.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        game.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void theLastLevelClosesTheGame() {
        // This move string solves level 27, the last entry of the solutions in SokobanViewTest,
        // and solving it must finish the activity.
        assertTrue(play(27, "DRDRRRRRURUUUURULLLLLLDLLUURDLDRRURDLDRRDRDRDDDRUUUUUURULLLDDUULLLDLLUURDLDRRURDLDRRDRURDDDRDLLLLLD"
                + "LURUULLDRDRRRRRUUUURUULLDDLDRURDDDRDLLLLLDLUULUURDRDDLURUL").isFinishing());
    }
}
