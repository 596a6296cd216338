/*
 * Tests the pumpkin editor through synthetic touches. A part is picked from a grid screen that a
 * part button opens, then it is dragged, grown by its corner, shrunk with a two-finger pinch,
 * turned and deleted with toolbar icons. After that the picture is shared, and the back key must
 * ask before the activity finishes. The helpers send MotionEvents straight to the PumpkinView, and
 * the assertions read its state (topItem, items, each piece's matrix and size).
 */
package com.bradezo.gamespack.pumpkin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.bradezo.gamespack.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PumpkinTest {
    /**
     * JUnit builds a new test instance for each test, so each test opens its own activity from the
     * menu.
     */
    private final PumpkinMain main = (PumpkinMain) Launch.fromMenu(ViewIds.pumpkin_button);
    private final PumpkinView view = main.pumpkinView;

    /**
     * Clicks the part button, takes the activity it started through Launch.next, and clicks grid
     * item `position` there; the test then uses the view's topItem as the part just added.
     */
    private PumpkinPiece pick(int buttonId, int position) {
        main.findViewById(buttonId).performClick();
        GridView grid = Launch.next(main).findViewById(ViewIds.grid_view);
        grid.performItemClick(null, position, position);
        return view.topItem;
    }

    // Drawn as on screen, the selected piece shows its handle and tools.
    private void touch(float x, float y, int... actions) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int action : actions)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // A second finger goes down, moves or lifts `apart` to the right of the first.
    private void pinch(int action, float x, float y, float apart) {
        // Pointer 0 stays at (x, y) and pointer 1 sits at x + apart on the same row, so the gap
        // between the fingers is exactly `apart`.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = x;
        at[1].x = x + apart;
        at[0].y = at[1].y = y;
        // After the two pointers come metaState 0, buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Icon n spans n to n + 1 icon widths, and the tap lands half an icon above toolbarTop; for
     * example, n = 1 taps at 1.5 × iconSize.
     */
    private void tool(int n) {
        touch((n + 0.5f) * PumpkinMain.iconSize, view.toolbarTop - PumpkinMain.iconSize / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    @Test
    public void aPickedPartIsAddedDraggedResizedTurnedAndDeletedThenSharedAndBackAsksBeforeLeaving() throws Exception {
        PumpkinPiece pumpkin = pick(ViewIds.pumpkinButton, 0);
        PumpkinPiece nose = pick(ViewIds.nosButton, 2);
        // These are the nose's position and width before any gesture; every later expected value
        // is worked out from them.
        int x = nose.getCurrentX(), y = nose.getCurrentY(), w = nose.getBitmapWidth();
        // The press lands 5 px inside the nose and moves 100 px up, so a move by the finger's
        // delta must leave y exactly 100 lower.
        touch(x + 5, y + 5, MotionEvent.ACTION_DOWN);
        touch(x + 5, y - 95, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(y - 100, nose.getCurrentY());
        // The press is on the nose's top right corner after the move; 20 px right and 20 px up
        // must widen it by exactly 20.
        touch(x + w, y - 100, MotionEvent.ACTION_DOWN);
        touch(x + w + 20, y - 120, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(w + 20, nose.getBitmapWidth());
        int h = nose.getBitmapHeight();
        touch(x + 5, y - 95, MotionEvent.ACTION_DOWN);
        // ACTION_POINTER_DOWN with index 1 in the pointer-index bits means the second finger went
        // down.
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 5, y - 95, 100);
        // The fingers go from 100 to 50 apart, a ratio of 0.5, so the width (w + 20) and the
        // height h are each expected to halve, within 1 px.
        pinch(MotionEvent.ACTION_MOVE, x + 5, y - 95, 50);
        pinch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 5, y - 95, 50);
        touch(x + 5, y - 95, MotionEvent.ACTION_UP);
        assertEquals((w + 20) / 2, nose.getBitmapWidth(), 1);
        assertEquals(h / 2, nose.getBitmapHeight(), 1);
        // For a matrix that scales and rotates, atan2(skewY, scaleX) gives the angle whatever the
        // scale, so one tap of tool 1 must turn the nose by 10 degrees.
        tool(1);
        float[] m = new float[9];
        nose.matrix.getValues(m);
        assertEquals(10, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.1);
        // Tool 3 must take the selected nose out of the view's items.
        tool(3);
        assertFalse(view.items.contains(nose));
        // With the nose gone, a tap where it lay must select the pumpkin below it.
        touch(x + 5, y - 95, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertSame(pumpkin, view.topItem);
        assertTrue(view.items.contains(pumpkin));
        main.shareButton.performClick();
        // The started activity carries the send intent as its EXTRA_INTENT; read() >= 0 proves the
        // stream has at least one byte.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // saved where the app may write without a storage permission
        assertTrue(PumpkinMain.savedImagePath.startsWith(main.getExternalFilesDir(null).getPath()));
        assertTrue(main.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).read() >= 0);
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The back key alone must not finish the activity; the positive dialog button does, once
        // the looper has run what the click posted.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
