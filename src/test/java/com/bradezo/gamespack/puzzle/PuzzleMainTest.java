/*
 * Plays the jigsaw with real drags. The test reads the private "pieces" array of the view and
 * drops each piece onto the tile that lies at its home, then advances the main looper so the
 * game's tick takes the win. The tests check level unlocking, music, the preview dialog, the
 * release of each win's player, a drop back onto a piece's own place, and the last level finishing
 * the activity. PuzzleMain keeps puzzleSolved and maxLevel in static fields, which the tests read
 * directly.
 */
package com.bradezo.gamespack.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import b3.Tile;
import com.bradezo.gamespack.Launch;
import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PuzzleMainTest {

    /**
     * Both touches fall 5 px inside the tiles' top left corners, so they hit the tiles and not
     * their edges.
     */
    private static void drop(PuzzleMain game, Tile piece, Tile on) {
        Launch.drag(game.puzzleView, piece.getX() + 5, piece.getY() + 5, on.getX() + 5, on.getY() + 5);
    }

    private static PuzzleMain solve(int level) {
        PuzzleMain game = (PuzzleMain) Launch.level(ViewIds.jigsaw_button, level);
        place(game);
        return game;
    }

    // Drags each piece onto the one lying in its place, after a first swap in case the shuffle left the picture whole.
    private static void place(PuzzleMain game) {
        Tile[] pieces = Launch.field(game.puzzleView, "pieces");
        // The first drop happens before anything else, so that a shuffle that left the picture
        // whole is broken up.
        drop(game, pieces[0], pieces[1]);
        // For each piece, the test finds whichever tile lies on that piece's home and drops the
        // piece onto it; this assumes a drop swaps the two tiles.
        for (Tile piece : pieces)
            for (Tile other : pieces)
                if (other != piece && other.getX() == piece.getHomeX() && other.getY() == piece.getHomeY()) {
                    // While some other tile still sits on a piece's home, the picture must not
                    // count as solved.
                    assertFalse(PuzzleMain.puzzleSolved);
                    drop(game, piece, other);
                }
        // Half a second of looper time lets the game's tick notice the win.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theWholePictureOpensTheNextLevel() {
        // Giving default media info for every source lets the shadow MediaPlayer prepare and play
        // the music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        PuzzleMain game = solve(0);
        assertTrue(game.musicPlayer.isPlaying());
        // Winning level 0 raises maxLevel to 1, and the level now shown has 6 pieces.
        assertEquals(1, PuzzleMain.maxLevel);
        assertEquals(6, ((Tile[]) Launch.field(game.puzzleView, "pieces")).length);

        // The preview dialog must open from its button and close when its image is tapped.
        game.findViewById(ViewIds.previewButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(GameSettings.imageViewId).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSoundsOfTheWinsAreReleased() {
        // Two wins are played: the first win's player must reach END while the activity still
        // runs, and the second only once the activity is destroyed.
        List<ShadowMediaPlayer> players = Launch.sounds();
        // The ActivityController is kept so the test can destroy the activity itself.
        ActivityController<PuzzleMain> game = Launch.play(Launch.fromMenu(ViewIds.jigsaw_button), 0, PuzzleMain.class);
        place(game.get());
        place(game.get());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        game.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void aPieceDroppedOnItsOwnPlaceGoesBack() {
        PuzzleMain game = (PuzzleMain) Launch.level(ViewIds.jigsaw_button, 0);
        Tile piece = ((Tile[]) Launch.field(game.puzzleView, "pieces"))[0];
        int x = piece.getX();
        // The drag ends 45 px right and 45 px down of the grab point, still over the same piece,
        // so the piece must come back to its x.
        Launch.drag(game.puzzleView, x + 5, piece.getY() + 5, x + 50, piece.getY() + 50);
        assertEquals(x, piece.getX());
        // a shuffle that left the picture whole is won by that drop: the game's tick takes the win
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theLastLevelClosesTheGame() {
        // Saving 60 as the last open level lets level 60 be opened; winning it must finish the
        // activity and keep maxLevel at 60.
        Launch.saved("JigsawLastOpenLevel", 60);
        assertTrue(solve(60).isFinishing());
        assertEquals(60, PuzzleMain.maxLevel);
    }
}
