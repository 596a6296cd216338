/*
 * Robolectric tests of the connect-the-dots game opened from the menu. Dot positions are read by
 * reflection from the view's private position arrays, and each tap is a single ACTION_UP event
 * just inside a dot. The first test joins every dot in order, then checks for one sound per dot
 * and for the picture's pixel at the centre of the drawn view. The second test sets level and
 * language through their list dialogs and relaunches. It then checks that an out-of-order tap and
 * the next button leave no dot connected.
 */
package com.bradezo.gamespack.dot_game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.Launch;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DotMainTest {
    private DotMain main;
    private DotView view;

    private void start() {
        main = (DotMain) Launch.fromMenu(ViewIds.dot_button);
        view = main.dotView;
    }

    private int[] pos(String name) throws Exception {
        return Launch.field(view, name);
    }

    private void tap(int dot) throws Exception {
        // Adding 2 to each coordinate moves the touch just past the stored dot position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pos("intPosX")[dot] + 2, pos("intPosY")[dot] + 2, 0));
    }

    @Test
    public void dotsTappedInOrderAreJoinedSayTheirNumbersAndShowThePicture() throws Exception {
        List<ShadowMediaPlayer> players = Launch.sounds();
        start();
        int dots = pos("intPosX").length;
        for (int i = 0; i < dots; i++)
            tap(i);
        assertEquals(dots, players.size());
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        Bitmap picture = BitmapFactory.decodeResource(main.getResources(), GameSettings.imageIds.get(0));
        assertEquals(picture.getPixel(32, 32), shown.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void aDotOutOfOrderIsIgnoredLevelAndLanguageAreSavedAndNextChangesThePicture() throws Exception {
        start();
        for (View button : new View[] {main.levelButton, main.languageButton}) {
            button.performClick();
            // Item 0 of each list dialog picks the first level, then the first language, and the
            // language index is saved as 0.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        }
        assertEquals(0, GameSettings.preferences.getInt("Language", -1));
        // After relaunching, the saved first level is in effect, with 10 dots.
        start();
        assertEquals(10, pos("intPosX").length);
        tap(1);
        // Tapping dot 1 before dot 0 is ignored, so lastConnected stays -1 (nothing joined).
        assertEquals(-1, view.lastConnected);
        tap(0);
        main.nextButton.performClick();
        assertEquals(1, DotMain.selectedIndex);
        assertEquals(-1, view.lastConnected);
    }
}
