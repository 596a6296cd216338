package com.bradezo.gamespack.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;

import com.bradezo.gamespack.Launch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MahjongTest {

    static MahjongMain game;

    // Every tile {layer, row, column}, from the top layer down.
    static List<int[]> all() {
        List<int[]> list = new ArrayList<>();
        // Negative entries are empty places (a taken tile reads -4 below).
        for (int l = game.tiles.length - 1; l >= 0; l--)
            for (int r = 0; r < game.tiles[0].length; r++)
                for (int c = 0; c < game.tiles[0][0].length; c++)
                    if (game.tiles[l][r][c] >= 0)
                        list.add(new int[] {l, r, c});
        return list;
    }

    static int type(int[] p) {
        return game.tiles[p[0]][p[1]][p[2]];
    }

    // The rule the game plays by: nothing lies on the tile and its left or its right side is open.
    static boolean free(int[] p) {
        boolean left = true, right = true;
        // Rows and columns step half a tile. A tile on a higher layer within one step covers p. A
        // tile on the same layer two columns away, in an overlapping row, closes that side.
        for (int[] q : all())
            if (Math.abs(q[1] - p[1]) < 2 && q[0] > p[0] && Math.abs(q[2] - p[2]) < 2)
                return false;
            else if (Math.abs(q[1] - p[1]) < 2 && q[0] == p[0]) {
                left &= q[2] != p[2] - 2;
                right &= q[2] != p[2] + 2;
            }
        return left || right;
    }

    // A free (or a blocked) tile and a free tile of its type.
    static int[][] pair(boolean isFree) {
        // Scans from the top layer down and returns the first match, or null if there is none.
        for (int[] a : all())
            for (int[] b : all())
                if (type(a) == type(b) && !Arrays.equals(a, b) && free(a) == isFree && free(b))
                    return new int[][] {a, b};
        return null;
    }

    // Taps the middle of the tile.
    static void tap(int[] p) {
        // Each layer shifts the tile right and up by layerOffset. Rows and columns step half a
        // tile, and the extra half tile hits the centre.
        game.findViewById(ViewIds.board).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                game.boardOffsetX + p[0] * game.layerOffset + p[2] * (game.tileWidth / 2) + game.tileWidth / 2,
                game.boardOffsetY - p[0] * game.layerOffset + p[1] * (game.tileHeight / 2) + game.tileHeight / 2, 0));
    }

    static AlertDialog dialog() {
        // Runs what is posted to the main looper, so a dialog shown from there is visible.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Takes free pairs from the top down until the board is cleared; a deal left without moves is dealt again.
    @Test
    public void aClearedBoardWinsAndOpensTheNextLevel() {
        game = (MahjongMain) Launch.level(ViewIds.mahjong_button, 0);
        AlertDialog dialog;
        // Loops until a dialog shows with the board empty. A dialog with tiles left is a deal
        // without moves, and OK deals it again.
        while ((dialog = dialog()) == null || all().size() > 0) {
            if (dialog != null) {
                ok(dialog);
            } else {
                int[][] pair = pair(true);
                tap(pair[0]);
                tap(pair[1]);
            }
        }
        assertEquals(1, MahjongMain.currentLevel);
        // OK on the win dialog deals the next level full.
        ok(dialog);
        assertEquals(4 * BoardLayout.tileTypes, all().size());
        // Resetting the field and reopening the menu shows the open level is read back from saved
        // settings.
        MahjongMain.maxOpenLevel = 0;
        Launch.menu();
        assertEquals(1, MahjongMain.maxOpenLevel);
    }

    // A tap 2 px right of a free tile and 5 px above a free tile of the layer over it takes the first.
    @Test
    public void aTapTakesTheNearestTile() {
        game = (MahjongMain) Launch.level(ViewIds.mahjong_button, 0);
        int[] a = {0, 2, 10}, b = {1, 4, 10};
        for (int[] x : all())
            if (type(x) == type(b) && !Arrays.equals(x, b)) {   // both of a type, so both can be taken
                // Swaps types so that a and b share a type, while every type keeps four tiles.
                game.tiles[x[0]][x[1]][x[2]] = type(a);
                game.tiles[0][2][10] = type(b);
                break;
            }
        // The array was changed directly, so the board state is checked again before the tap.
        game.checkBoardState();
        // The x lies just past the right edge of a. The y lies 5 px above b, which sits one layer
        // up and two rows lower.
        game.findViewById(ViewIds.board).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                game.boardOffsetX + 10 * (game.tileWidth / 2) + game.tileWidth + 1,
                game.boardOffsetY - game.layerOffset + 4 * (game.tileHeight / 2) - 5, 0));
        Object selected = ((List<?>) Launch.field(game, "selectedTiles")).get(0);
        assertEquals(0, (int) Launch.field(selected, "layer"));
    }

    @Test
    public void undoRedoRestartAndABlockedTile() {
        game = (MahjongMain) Launch.level(ViewIds.mahjong_button, 0);
        int[][] pair = pair(true);
        int type = type(pair[0]);
        tap(pair[0]);
        tap(pair[1]);
        // Both taken places read -4.
        assertEquals(-4, type(pair[0]));
        // After this click both tiles hold their type again.
        game.findViewById(ViewIds.hint).performClick();
        assertEquals(type, type(pair[0]));
        assertEquals(type, type(pair[1]));
        game.findViewById(ViewIds.undo).performClick();
        assertEquals(-4, type(pair[1]));
        game.findViewById(ViewIds.restart).performClick();
        assertEquals(4 * BoardLayout.tileTypes, all().size());

        // a blocked tile is not taken with a free one of its type
        pair = pair(false);
        // The free tile is tapped first, then the blocked one.
        tap(pair[1]);
        tap(pair[0]);
        assertTrue(type(pair[0]) >= 0);
    }
}
