/*
 * Robolectric tests of the hexagon game, reached through the menu as a player would. start() opens
 * the game and taps the medium button, and board() finishes the fragment work before handing back
 * the board view. board() also fires the surface callbacks by hand, and the shadow below gives
 * that surface a real canvas to lock. The tests read and change the view's private board and
 * stacks through Launch.field, then send a touch so the view checks the board again. They also
 * share static state: the saved preferences and the fragment's static currentMode.
 */
package app.hexagon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import f3.GameSettings;
import f3.ViewIds;
import com.bradezo.gamespack.Launch;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.hexagon.Hexagon;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HexagonTest.CanvasSurfaceView.class)
public class HexagonTest {
    // A surface that gives a canvas, as a device's does.
    @Implements(SurfaceView.class)
    public static class CanvasSurfaceView extends ShadowSurfaceView {
        /**
         * Each lock gets a new 8 x 8 bitmap canvas, so code that locks the surface to draw has
         * something to draw on. None of these tests reads the pixels.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            }
        };

        /**
         * Every view whose class is SurfaceView gets this holder, which board() casts back to
         * FakeSurfaceHolder to reach its registered callbacks.
         */
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private Activity activity;

    private HexagonBoardView start() {
        activity = Launch.fromMenu(ViewIds.hexagon_button);
        activity.findViewById(ViewIds.BUTTON_MEDIUM).performClick();
        return board();
    }

    private HexagonBoardView board() {
        // Idling first lets the pending fragment work run, so BOARD_CONTAINER already holds the
        // board view as its first child.
        shadowOf(Looper.getMainLooper()).idle();
        HexagonBoardView view = (HexagonBoardView) ((ViewGroup) activity.findViewById(ViewIds.BOARD_CONTAINER)).getChildAt(0);
        // The registered callbacks get surfaceCreated by hand, so the view runs its surface-start
        // code before any touch is sent.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks())
            callback.surfaceCreated(view.getHolder());
        return view;
    }

    private static void touch(HexagonBoardView view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event goes through the view's normal
        // touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private String score() {
        return ((TextView) activity.findViewById(ViewIds.SCORE_VIEW)).getText().toString();
    }

    @Test
    public void droppedPieceLandsWhereDroppedAndScores() throws Exception {
        HexagonBoardView view = start();
        HexagonStack[] stacks = Launch.field(view, "stacks");
        // New random stacks replace the first slot until it holds a piece of at most one point, so
        // the drop below should score exactly 1.
        while (stacks[0].points > 1)
            stacks[0] = new HexagonStack(activity, 6);
        float density = Resources.getSystem().getDisplayMetrics().density, width = view.getWidth();
        // Recomputes the board's layout from the view width, and these formulas must agree with
        // the view's own layout for the drop to land. For example, with a width of 480 the board
        // spans 432, the cell is 432 / 11 / √3 ≈ 22.7 and halfHex is 432 / 22 ≈ 19.6.
        float cell = (float) (width * 0.9f / 11 / Math.sqrt(3)), top = 180 * density;
        float rowHeight = cell * (5 + 12 * 1.08f) / 11, halfHex = width * 0.9f / 22;
        // Picked up at the first slot's corner, dropped a little left of the middle row's sixth hexagon.
        touch(view, MotionEvent.ACTION_DOWN, cell / 2, top + 11 * rowHeight + 20 * density + 1);
        // 9.1 half-widths past the 5% margin sits a little into the tenth half-width, which the
        // assertion below expects to be cells[5][10].
        touch(view, MotionEvent.ACTION_UP, width * 0.05f + 9.1f * halfHex, top + 5 * rowHeight + 2 * cell + 50 * density);
        assertTrue(((HexagonBoard) Launch.field(view, "board")).cells[5][10].isFilled());
        assertEquals("Score: 1", score());
        // A score above the stored best is written under the key with suffix 6 at once, and the
        // best label is updated with it.
        assertEquals(1, GameSettings.preferences.getInt("HexagonBestScore6", 0));
        assertEquals("Best: 1", ((TextView) activity.findViewById(ViewIds.BEST_SCORE_VIEW)).getText().toString());
    }

    // A new process starts with the static fields at zero; the restored game reads its own mode's best score.
    @Test
    public void restoredGameShowsTheBestScoreOfItsMode() throws Exception {
        // Stored before the menu opens, as a best score from an earlier run.
        Launch.saved("HexagonBestScore6", 7);
        Start start = Launch.menu();
        start.findViewById(ViewIds.hexagon_button).performClick();
        ActivityController<Hexagon> game = Robolectric.buildActivity(Hexagon.class, shadowOf(start).getNextStartedActivity()).setup();
        game.get().findViewById(ViewIds.BUTTON_MEDIUM).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        // Pausing, then saving, then stopping follows the order a real activity goes through, so
        // the bundle holds what the game saves.
        game.pause().saveInstanceState(saved).stop();
        Field mode = HexagonGameFragment.class.getDeclaredField("currentMode");
        mode.setAccessible(true);
        // currentMode is static, so the null target is accepted; setting it to 0 forces the
        // restored game to take its mode from the saved bundle.
        mode.setInt(null, 0);
        activity = Robolectric.buildActivity(Hexagon.class).setup(saved).get();
        assertEquals("Best: 7", ((TextView) activity.findViewById(ViewIds.BEST_SCORE_VIEW)).getText().toString());
    }

    @Test
    public void pieceIsRefusedWhereItDoesNotFit() {
        Context context = RuntimeEnvironment.getApplication();
        HexagonBoardView view = new HexagonBoardView(context, 5);
        HexagonBoard board = new HexagonBoard(context, 5);
        HexagonStack stack = new HexagonStack(context, 5);
        // Any piece fits at the middle of the empty board, on the column of its first position's parity.
        int r = 4, c = 8 + (stack.cells[0][0].isDark() ? 1 : 0);
        assertTrue(view.canPlace(c, r, board, stack));
        // One column to the right puts the piece's first position on the wrong parity, so it must
        // be refused.
        assertFalse(view.canPlace(c + 1, r, board, stack));
        assertFalse(view.canPlace(0, 0, board, stack));
        // Filling the whole middle row blocks the spot that fitted a moment ago.
        for (HexagonCell cell : board.cells[r])
            cell.setState(GameSettings.CellState.STATE_HAS_COLOR);
        assertFalse(view.canPlace(c, r, board, stack));
    }

    @Test
    public void fullLinesClearAndScore() throws Exception {
        HexagonBoardView view = start();
        HexagonBoard board = Launch.field(view, "board");
        // The middle row and the upper left edge cross at (5, 0).
        for (int c = 0; c <= 20; c += 2)
            board.cells[5][c].setState(GameSettings.CellState.STATE_HAS_COLOR);
        // Six hexagons from (0, 5) down to (5, 0); the crossing cell counts in both lines.
        for (int r = 0; r < 6; r++)
            board.cells[r][5 - r].setState(GameSettings.CellState.STATE_HAS_COLOR);
        // A cell on neither line must stay filled after the clear.
        board.cells[10][11].setState(GameSettings.CellState.STATE_HAS_COLOR);
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        // Each full line scores its length times 3, with the shared cell counted in both: (11 + 6)
        // * 3 = 51.
        assertEquals("Score: " + (11 + 6) * 3, score());
        assertFalse(board.cells[5][0].isFilled() || board.cells[0][5].isFilled() || board.cells[5][20].isFilled());
        assertTrue(board.cells[10][11].isFilled());
    }

    // Leaves one hexagon in three empty, none beside another, and only pieces of two or more.
    private void block(HexagonBoardView view) throws Exception {
        HexagonStack[] stacks = Launch.field(view, "stacks");
        // New stacks are drawn until every slot holds at least two points, so no piece fits a lone
        // empty hexagon.
        for (int i = 0; i < stacks.length; i++)
            while (stacks[i].points < 2)
                stacks[i] = new HexagonStack(activity, 6);
        for (HexagonCell[] row : ((HexagonBoard) Launch.field(view, "board")).cells)
            for (int c = 0; c < row.length; c++)
                if (c % 3 != 0)
                    row[c].setState(GameSettings.CellState.STATE_HAS_COLOR);
        // A touch at the corner makes the view check for a move left.
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
    }

    @Test
    public void noMoveLeftEndsTheGame() throws Exception {
        HexagonBoardView view = start();
        block(view);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button restarts the game with a new board view and a score of 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HexagonBoardView restarted = board();
        assertNotSame(view, restarted);
        assertEquals("Score: 0", score());

        block(restarted);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(ViewIds.BOARD_CONTAINER));
        assertNotNull(activity.findViewById(ViewIds.BUTTON_SMALL));
    }
}
