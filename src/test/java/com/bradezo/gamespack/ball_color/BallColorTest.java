/*
 * Robolectric tests of the ball-colour counting game. Each test launches the game activity at a
 * level, finds the game view two layers down in the content frame, and gives it a surface by
 * calling its surface callbacks directly. Taps go to the colour buttons, picked by the static
 * flags that mark which colours are the most frequent. The tests then check the game's static
 * level, colour-count and lost fields, the refresh flag of the level screen and the level saved in
 * preferences.
 */
package com.bradezo.gamespack.ball_color;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.bradezo.gamespack.Launch;
import com.bradezo.gamespack.levels;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BallColorTest {
    private ActivityController<BallColorMain> game;
    private BallColorView view;

    // Robolectric's surface has no canvas: the thread only moves the balls.
    private void start(int level) {
        game = Launch.play(Launch.fromMenu(ViewIds.count_button), level, BallColorMain.class);
        // The game view is child 0 of the activity's root layout, which is itself child 0 of the
        // content frame.
        view = (BallColorView) ((ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        showSurface();
    }

    private void showSurface() {
        SurfaceHolder holder = view.getHolder();
        // Created comes before changed, and changed is given the view's own width and height, so
        // the view has a size for its surface.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
    }

    // Taps a colour that is (or is not) the most frequent.
    private void tapColour(boolean most) {
        // The loop has no upper bound, so some flag must equal most. After the click, idling the
        // main looper for a second lets the posted work run.
        for (int i = 0; ; i++)
            if (BallColorMain.maxColorFlags[i] == most) {
                game.get().buttons[i].performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
    }

    @Test
    public void aTapOnTheMostFrequentColourWinsAndOpensTheNextLevelWhichIsSaved() {
        start(0);
        tapColour(true);
        assertEquals(1, BallColorMain.currentLevel);
        assertEquals(1, BallColorMain.highestLevel);
        assertTrue(levels.needsRefresh);
        game.destroy();
        // The saved level is read after destroy, where the test expects it to have been written.
        assertEquals(1, GameSettings.preferences.getInt("CountLastOpenLevel", 0));
    }

    // Level 10 has four colours, level 11 five.
    @Test
    public void theNextLevelUsesItsOwnNumberOfColours() {
        Launch.saved("CountLastOpenLevel", 9);
        // Index 9 is the tenth level, so winning it moves to the eleventh, which the assertion
        // expects to use five colours.
        start(9);
        tapColour(true);
        assertEquals(5, BallColorMain.colorCount);
        game.destroy();
    }

    @Test
    public void aWrongColourLosesANewSurfaceCountsOnlyItsOwnBallsAndTheLastLevelWonIsPlayedAgain() {
        Launch.saved("CountLastOpenLevel", 119);
        start(119);
        tapColour(false);
        // After the second of idling the lost flag is already clear again.
        assertFalse(BallColorMain.lost);
        // Destroying and recreating the surface restarts the count: the 55 balls summed below must
        // be only those of the new surface, not added to the earlier ones.
        view.surfaceDestroyed(view.getHolder());
        showSurface();
        assertEquals(55, Arrays.stream(BallColorMain.ballColorCounts).sum());
        tapColour(true);
        // Winning again does not move past 119: the last level won is played again.
        assertEquals(119, BallColorMain.currentLevel);
        game.destroy();
    }
}
