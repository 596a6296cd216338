/*
 * Tests the sliding picture puzzle by tapping cells through Launch.drag with the same start and
 * end points. The first test solves a 3×3 board with a breadth-first search over the gap's moves
 * and taps along the shortest path. Other tests check that a tap right of the last column moves
 * nothing, that each win's player is released, and that winning the last level finishes the
 * activity. Setting the static solved flag and advancing the looper by 500 ms lets the game's tick
 * take a win without playing it.
 */
package com.bradezo.gamespack.puzzle8;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import b3.Tile;
import com.bradezo.gamespack.Launch;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class Puzzle8MainTest {

    // Taps a cell near its top edge.
    private static void tap(Puzzle8View view, int cell, int columns) {
        // The tap lands 20 px in from the left and 10 px down from the top of the cell; for
        // example, cell 4 of 3 columns is tapped at (tileWidth + 20, tileHeight + 10).
        int x = cell % columns * view.tileWidth + 20, y = cell / columns * view.tileHeight + 10;
        Launch.drag(view, x, y, x, y);
    }

    @Test
    public void tapsBesideTheGapSlideThePictureWhole() {
        Puzzle8Main game = (Puzzle8Main) Launch.level(ViewIds.puzzle_n_button, 0);
        // The tile indexes go one character each into the string, which holds while every index is
        // a single digit, as on a 3×3 board.
        String goal = "012345678", board = "";
        for (Tile tile : (Tile[]) Launch.field(game.boardView, "tiles"))
            board += tile.getIndex();
        // Each board met, breadth first, maps to the board it came from; 8 is the gap.
        Map<String, String> from = new HashMap<>(Map.of(board, ""));
        // The search runs until the goal has a parent recorded, taking the boards breadth first.
        for (ArrayDeque<String> queue = new ArrayDeque<>(from.keySet()); !from.containsKey(goal); ) {
            String at = queue.poll();
            int gap = at.indexOf('8');
            for (int cell = 0; cell < 9; cell++)
                if (Math.abs(cell / 3 - gap / 3) + Math.abs(cell % 3 - gap % 3) == 1) {
                    // The gap and the tile at `cell` swap through a placeholder 'x'; for example,
                    // "012345678" with cell 5 gives "01234567x", then "01234867x", then
                    // "012348675".
                    String next = at.replace('8', 'x').replace(at.charAt(cell), '8').replace('x', at.charAt(cell));
                    // putIfAbsent returns null only for a board not met before, so each board is
                    // queued once and keeps its first parent, which is on a shortest path.
                    if (from.putIfAbsent(next, at) == null)
                        queue.add(next);
                }
        }
        // Walking back from the goal records where the gap is in each board; that is the cell
        // tapped to slide its tile into the old gap, and push puts the first tap in front.
        ArrayDeque<Integer> taps = new ArrayDeque<>();
        for (String at = goal; !at.equals(board); at = from.get(at))
            taps.push(at.indexOf('8'));
        for (int cell : taps)
            tap(game.boardView, cell, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Winning level 0 must move play to level 1 and open it.
        assertEquals(1, Puzzle8Main.currentLevel);
        assertEquals(1, Puzzle8Main.lastOpenLevel);
    }

    @Test
    public void aTapPastTheLastColumnMovesNothing() {
        // Level 69 is played on 6 columns, so the gap is the tile with index 35, the last of 36.
        Launch.saved("Puzzle8LastOpenLevel", 69);
        Puzzle8Main game = (Puzzle8Main) Launch.level(ViewIds.puzzle_n_button, 69);
        Tile[] tiles = Launch.field(game.boardView, "tiles");
        // The gap goes to the left column, above the bottom row; the tap is right of the last column, in its row.
        int gap = 0;
        while (tiles[gap].getIndex() != 35)
            gap++;
        // Each tap on the gap's left neighbour slides the gap one column left, until it reaches
        // column 0.
        for (; gap % 6 > 0; gap--)
            tap(game.boardView, gap - 1, 6);
        // Cell 30 is the left cell of the bottom row; tapping cell 24 moves the gap up one row.
        if (gap == 30)
            tap(game.boardView, gap -= 6, 6);
        // The clone copies the tile references, so assertArrayEquals proves that no tile changed
        // place in the array.
        Tile[] before = tiles.clone();
        int y = gap / 6 * game.boardView.tileHeight + 10;
        // The tap is at x = 319, in the gap's row.
        Launch.drag(game.boardView, 319, y, 319, y);
        assertArrayEquals(before, tiles);
    }

    @Test
    public void theSoundsOfTheWinsAreReleased() {
        List<ShadowMediaPlayer> players = Launch.sounds();
        ActivityController<Puzzle8Main> game = Launch.play(Launch.fromMenu(ViewIds.puzzle_n_button), 0, Puzzle8Main.class);
        // Each pass sets the flag and gives the tick 500 ms, which makes two wins in a row.
        for (int win = 0; win < 2; win++) {
            Puzzle8Main.solved = true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        game.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void theLastLevelClosesTheGame() {
        Launch.saved("Puzzle8LastOpenLevel", 69);
        Puzzle8Main game = (Puzzle8Main) Launch.level(ViewIds.puzzle_n_button, 69);
        // With 69 saved as the last open level, a win there must finish the activity and leave
        // lastOpenLevel at 69.
        Puzzle8Main.solved = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(game.isFinishing());
        assertEquals(69, Puzzle8Main.lastOpenLevel);
    }
}
