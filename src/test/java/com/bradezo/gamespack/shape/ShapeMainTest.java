package com.bradezo.gamespack.shape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.bradezo.gamespack.Launch;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ShapeMainTest {

    // Opens the saved level and places its pieces.
    private static ShapeMain solve(int level) {
        Launch.saved("ShapeLastOpenLevel", level);
        ShapeMain game = (ShapeMain) Launch.level(ViewIds.shape_button, level);
        place(game);
        return game;
    }

    // Where a finger picks the piece up: a point of it that is not see-through, from its top left corner.
    private static int[] grip(ShapeView view, ShapeView.PieceGroup piece) {
        // Scans row by row, top to bottom.
        for (int y = 0; y < piece.getHeight(); y++)
            for (int x = 0; x < piece.getWidth(); x++)
                if (view.selectAt(piece.getX() + x, piece.getY() + y)
                        && view.groups.get(Launch.<Integer>field(view, "selectedGroup")) == piece)
                    return new int[] {x, y};
        throw new AssertionError("the piece has no opaque pixel");
    }

    // Drags each piece from below to 3 pixels up and left of its place, or to the board's edge; then the game's tick.
    private static void place(ShapeMain game) {
        for (Object group : game.shapeView.groups) {
            ShapeView.PieceGroup piece = (ShapeView.PieceGroup) group;
            // No sound may be pending before each drag; the win comes only after the last piece.
            assertFalse(ShapeMain.playNextSound);
            int[] at = grip(game.shapeView, piece);
            // The grip offset is added at both ends, so the piece itself moves to 3 pixels off its
            // target.
            Launch.drag(game.shapeView, piece.getX() + at[0], piece.getY() + at[1],
                    Math.max(1, piece.getTargetX() - 3) + at[0], Math.max(1, piece.getTargetY() - 3) + at[1]);
            // 3 pixels away is close enough to snap into place.
            assertTrue(piece.isPlaced());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void allPiecesPlacedOpenTheNextLevel() {
        ShapeMain game = solve(0);
        assertEquals(1, ShapeMain.currentLevel);
        assertEquals(1, ShapeMain.maxLevel);
        // The next level's pieces start unplaced.
        assertFalse(((ShapeView.PieceGroup) game.shapeView.groups.get(0)).isPlaced());
    }

    @Test
    public void lightPiecesThatTouchNoGroupMakeOneOfTheirOwn() throws Exception {
        ShapeView view = ((ShapeMain) Launch.level(ViewIds.shape_button, 0)).shapeView;
        // A picture with its top left quarter opaque and a thin line across its bottom half.
        Arrays.fill(view.pixels, 0);
        // Each row is one viewWidth long, so row y starts at y × viewWidth.
        for (int y = 0; y < view.tileHeight; y++)
            Arrays.fill(view.pixels, y * view.viewWidth, y * view.viewWidth + view.tileWidth, 0xFF000000);
        // One and a half tiles down: with tileHeight 40 that is row 60.
        int line = view.tileHeight * 3 / 2 * view.viewWidth;
        Arrays.fill(view.pixels, line, line + view.viewWidth, 0xFF000000);
        Field groupCount = ShapeView.class.getDeclaredField("groupCount");
        groupCount.setAccessible(true);
        // Cleared so that linkPieces builds the groups from nothing.
        groupCount.setInt(view, 0);
        Method linkPieces = ShapeView.class.getDeclaredMethod("linkPieces");
        linkPieces.setAccessible(true);
        // Apart from the test, so that a loop that never ends fails it instead of hanging it.
        CompletableFuture.runAsync(() -> {
            try {
                linkPieces.invoke(view);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }).get(10, TimeUnit.SECONDS);
        // The opaque quarter makes one group and the line makes another.
        assertEquals(2, view.groups.size());
    }

    @Test
    public void theSoundsOfAWonLevelAreReleased() {
        List<ShadowMediaPlayer> players = Launch.sounds();
        // solve(0) wins level 0; placing again wins level 1.
        place(solve(0));
        // Gives the sounds time to play out and be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // the first win's sound
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState()); // the snap of its last piece
    }

    @Test
    public void theColourPickedBecomesTheBackground() {
        ShapeMain game = (ShapeMain) Launch.level(ViewIds.shape_button, 0);
        game.backgroundView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Lets the dialog lay out its views before they are touched.
        shadowOf(Looper.getMainLooper()).idle();
        // The top left corner of the saturation and value square is white.
        dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The colour counts only once it is confirmed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFFFFFF, ShapeMain.paintColor);
    }

    @Test
    public void theLastLevelClosesTheGame() {
        assertTrue(solve(99).isFinishing());
        assertEquals(99, ShapeMain.maxLevel);
        // The silhouette is on after the last level.
        assertTrue(ShapeMain.showSilhouette); // the next game shows the silhouette
    }
}
