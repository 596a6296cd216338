/*
 * Tests the scratch screen from finger to share. A stroke along y = 50, from x = 50 to x = 150,
 * must clear the cover's alpha there and leave it opaque 100 px below. The gray and colour buttons
 * set the static pictureMode, and each brush click steps the stroke width. Share must send a
 * readable saved picture with read permission granted.
 */
package com.bradezo.gamespack.scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.bradezo.gamespack.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import f3.ViewIds;

/**
 * Native graphics draw for real, so getPixel returns what the stroke drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    /**
     * A new activity is opened from the menu for each test instance.
     */
    private final ScratchMain main = (ScratchMain) Launch.fromMenu(ViewIds.scratch_button);

    @Test
    public void theFingerScratchesTheCoverAwayModesLoadNewPicturesTheBrushCyclesAndShareOffersThePicture() throws Exception {
        ScratchView view = main.scratchView;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 150}})
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], 50, 0));
        // The alpha byte of the cover: 0 on the stroke at (100, 50), and 255 at (100, 150), which
        // the stroke never touched.
        assertEquals(0, view.scratchBitmap.getPixel(100, 50) >>> 24);
        assertEquals(255, view.scratchBitmap.getPixel(100, 150) >>> 24);
        main.grayButton.performClick();
        assertEquals(ScratchMain.PictureMode.PICTURE_GRAY, ScratchMain.pictureMode);
        // A second is slept so the colour button is allowed a new picture.
        Thread.sleep(1001);  // one new picture a second, by the wall clock
        main.colorButton.performClick();
        assertEquals(ScratchMain.PictureMode.PICTURE_COLOR, ScratchMain.pictureMode);
        for (int size : new int[] {10, 20, 30}) {
            main.brushButton.performClick();
            // The widths are 10, 20 and 30 dp times the display density; at density 2 the first
            // click gives 20 px.
            assertEquals(size * main.getResources().getDisplayMetrics().density, ScratchView.scratchPaint.getStrokeWidth(), 0.01);
        }
        main.shareButton.performClick();
        // The send intent sits in the started activity's EXTRA_INTENT; its stream must yield at
        // least one byte.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(ScratchMain.savedImagePath.startsWith(main.getExternalFilesDir(null).getPath()));
        assertTrue(main.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).read() >= 0);
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
