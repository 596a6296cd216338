/*
 * Robolectric test of the chain-explosion game, run with native graphics so the game thread draws
 * each frame into a 320×480 bitmap through a holder whose lockCanvas returns that bitmap's canvas.
 * The activity is opened from the level grid started with the Attack game type, its surface
 * callbacks are called by hand, and taps are single ACTION_UP events. The test taps and reads the
 * thread's enemy list while holding the holder's monitor. It polls the static step, enemy and
 * level counters of the main class with timeouts while the thread runs.
 */
package com.bradezo.gamespack.halloween_attack;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.bradezo.gamespack.Launch;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.util.List;

import k3.EnemySprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HalloweenAttackTest {
    private HalloweenAttackView view;

    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
    // Robolectric's holder gives no canvas (the thread then only moves the enemies): this one does.
    private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            return canvas;
        }
    };

    private void tap(float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void outOfStepsTheLevelRestartsAndOnceAChainCatchesAllTheNextLevelIsSaved() throws Exception {
        // the level grid as the menu's (hidden) Attack button starts it
        Intent intent = new Intent(Launch.menu(), levels.class).putExtra("Game", Start.GameType.ATTACK.ordinal());
        ActivityController<HalloweenAttackMain> game = Launch.play(Robolectric.buildActivity(levels.class, intent).setup().get(), 0, HalloweenAttackMain.class);
        view = (HalloweenAttackView) ((ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ViewGroup banner = game.get().findViewById(ViewIds.main_linear_layout);
        // The first child of the banner layout must be the ad view held in the activity's private
        // field.
        assertSame(banner.getChildAt(0), Launch.field(game.get(), "adView"));
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        Object thread = Launch.field(view, "gameThread");
        // The ten taps in the corner are made inside one block holding the holder's monitor.
        synchronized (holder) {
            for (int i = 0; i < 10; i++)
                tap(0, 0);
            assertEquals(9, HalloweenAttackMain.stepsTaken);
        }
        // Waits up to ten seconds, in 5 ms sleeps, for the step count to run down to zero, after
        // which the restarted level must show 20 enemies.
        for (long end = System.currentTimeMillis() + 10000; HalloweenAttackMain.stepsTaken > 0 && System.currentTimeMillis() < end; )
            Thread.sleep(5);
        assertEquals(20, HalloweenAttackMain.enemiesLeft);
        // Gives the chains up to thirty seconds to move play from level 0 to level 1.
        for (long end = System.currentTimeMillis() + 30000; HalloweenAttackMain.currentLevel == 0 && System.currentTimeMillis() < end; Thread.sleep(5)) {
            // once a chain has burnt out, a flying enemy is set off
            synchronized (holder) {
                EnemySprite flying = null;
                boolean burning = false;
                for (EnemySprite enemy : (List<EnemySprite>) Launch.field(thread, "enemies")) {
                    // An enemy is burning while it is exploding or hit and not yet finished.
                    // flying keeps the last enemy that is neither.
                    burning |= (enemy.exploding || enemy.hit) && !enemy.finished;
                    flying = enemy.exploding || enemy.hit ? flying : enemy;
                }
                // Tapping only when nothing burns sets off one chain at a time.
                if (!burning && flying != null)
                    tap(flying.x, flying.y);
            }
        }
        assertEquals(1, HalloweenAttackMain.highestLevel);
        game.destroy();
        // The newly opened level is saved under AttackLastOpenLevel once the activity is
        // destroyed.
        assertEquals(1, GameSettings.preferences.getInt("AttackLastOpenLevel", 0));
    }
}
