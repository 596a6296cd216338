/*
 * Tests SokobanView and SokobanBoard without an activity: a view is laid out, levels are loaded
 * into it, and swipes or taps are dispatched as pairs of down and up events before the board is
 * checked. SOLUTIONS is indexed by level number and holds one move string per level. The last test
 * builds a board from text rows and calls move directly to check pushing rules.
 */
package com.bradezo.gamespack.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SokobanViewTest {

    // Shortest solution of each level (U moves up a row).
    private static final String[] SOLUTIONS = {
            "RR", "UUDDRUU", "RDRDLDLLURDRUURUL", "DLLDDRULURRURDRDDLURULLLDLU", "DDDRRULDLUULURURRDLULDDDRDL",
            "URRRDLLULDDDLDRRURRDDLURULLDLUUULURRR", "RDLULDDDRDLLDLULUURDLDRRRURRDDLURULDLUUULUR",
            "ULLDDDRDLLDLLURRRURRDDLURULDLUUULUR", "LDDLDRDRRULDLUUURUL", "DDRUUULUURRDLULDDDRDLLDLUUU",
            "DDLLDLUULUURDDDRDDLLURDRULURRURRDDLUURULDLU", "LURRRRURDDDDRDLLLLULLDRRRRDRUUUURULLLLULD",
            "LUUUULLLLLLDRRRRRURDDDDRDLLLLLDLURUULLDRURDLDRRRRDRUUUUURULLLL",
            "DRRRRRDRRDLLLDLUUDRRUULLLULLDRRRRRDRUURULLRDDLLUURULL",
            "DDDRDRRUULDRDLULDRDLLLLDLUUUUULUURDLDRRRDRULURDRULURDRU",
            "ULUUUURUULLDDDDRDLLLULLDRRRRURDDRDLDLLURDRUUUUULURDRUURUL",
            "DDDDRDLLLULLDRRRRURDDRDDLUUULUUURRDDLDLUUURULDLURULL", "RRDLDDRULUULLDRURDDRDLLRUUURDD",
            "DRURRDLULLUURDLDRRDRULLLDRURRRUULDRDLLLDLUUDRRRDLL",
            "DLURULLLDLURUURRDDRDDLURULLRUULLDDLDDRUURRUULLLDDRULURDDDDLUUU",
            "DLDLLDDRRUUURUULDLDRDDDLLUURLDDRRUUULURURRDDLULLDDRULURUR",
            "DDLLLULDLDDRULURRRRURDLDDLURULLULDLDDRULURRRDRURUULDDLDDRRUULD",
            "URULURRRURDLDDRRULULLLLUURDLDRRRURDDRDDLULUDRRULULLLULDRRRRDDLURULLLDDLLURDRULURUULDDDRDLUURRRURD",
            "ULLDDDRDDLULLDRRUUULURURRDLULDDDRDLDLLURRURRRRDDLLLULURRRLLDDRRRUUUUDDLLLDLLDRRRR",
            "UURRRRDRUUULUURDDDRDLUUURDLDDLLLULDLDDRULURRRRDRUUURULDDDRUULLURULLDLURULL",
            "LLLDLULUULURRRRRURDDDDLLLULDLUDRRRRDDRRULDLURULLLULLDRURDULLULURRRRRURDDDDLDDRRULDLURULLLDUULLDRURD",
            "UUUURULLDLLUURDLDRRURDDDDLLURDDRUUUURULLDLLUURDLDRRURDDDLDRRRRRDRULLLLLDRRRRURUUUU",
            "DRDRRRRRURUUUURULLLLLLDLLUURDLDRRURDLDRRDRDRDDDRUUUUUURULLLDDUULLLDLLUURDLDRRURDLDRRDRURDDDRDLLLLLD"
            + "LURUULLDRDRRRRRUUUURUULLDDLDRURDDDRDLLLLLDLUULUURDRDDLURUL"};

    /**
     * Built with no attributes; JUnit makes a new test instance for each test, so each test gets a
     * fresh view.
     */
    private final SokobanView view = new SokobanView(RuntimeEnvironment.getApplication(), null);

    /**
     * Both events carry time zero. Different down and up points act as a swipe, and equal points
     * act as a tap.
     */
    private void touch(float downX, float downY, float upX, float upY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    @Test
    public void swipesSolveEveryLevel() {
        // Gives the view a 320 by 400 size so that every touch point used below falls inside it.
        view.layout(0, 0, 320, 400);
        for (int level = 0; level < SOLUTIONS.length; level++) {
            view.loadLevel(level);
            for (char move : SOLUTIONS[level].toCharArray()) {
                // Checking before every move makes sure no level counts as solved before its whole
                // solution has been played.
                assertFalse("level " + level, view.board.solved());
                int d = "ULDR".indexOf(move);
                // Same mapping as in SokobanMainTest: 'D' gives d = 2, a drag from (150,150) to
                // (150,250).
                touch(150, 150, 150 + (d == 1 ? -100 : d == 3 ? 100 : 0), 150 + (d == 0 ? -100 : d == 2 ? 100 : 0));
            }
            assertTrue("level " + level, view.board.solved());
        }
    }

    @Test
    public void tapsRightOfThePlayerPushTheBoxHome() {
        view.layout(0, 0, 320, 400);
        view.loadLevel(0);
        // Each tap at (300,200), right of the player, moves one step right, so two taps replay
        // "RR" and solve level 0.
        touch(300, 200, 300, 200);
        touch(300, 200, 300, 200);
        assertTrue(view.board.solved());
    }

    @Test
    public void aBoxStopsAtAWallOrASecondBox() {
        // '#' is wall, '@' the player, '$' a box and '.' a target. The player starts at row 1,
        // column 1, with boxes at (1,2), (1,3) and (2,1), and move takes a row and a column step.
        SokobanBoard board = new SokobanBoard(new String[]{"#####", "#@$$#", "#$  #", "# #.#", "#####"});
        // Pushing right would drive the box at column 2 into the box at column 3, so nothing
        // moves.
        board.move(0, 1);   // two boxes in a row
        board.move(1, 0);   // pushes the box below
        board.move(1, 0);   // that box is now against a wall
        // The first downward push took the box from row 2 to row 3 and the player to row 2. The
        // second push is blocked because row 4 is wall.
        assertEquals(2, board.playerRow);
        assertEquals(1, board.playerColumn);
        // boxes is indexed [row][column].
        assertTrue(board.boxes[3][1] && board.boxes[1][2] && board.boxes[1][3]);
        board.move(0, -1);  // a wall
        // The player stays at column 1.
        assertEquals(1, board.playerColumn);
    }
}
