/*
 * Robolectric tests of the menu activity Start and of the levels grid. GAME_BUTTONS and TARGETS
 * are parallel arrays: entry i pairs a menu button with what it opens. A GameType target opens
 * levels with the extra "Game" set to its ordinal, and a class target is started directly. Most
 * tests start through Launch.menu, which clears the one-second tap guard and waits a second.
 * Earlier runs are imitated with Launch.saved before the launch. Static fields such as
 * MemoryMain.highestLevel, levels.needsRefresh and the GameSettings flags are set or read across
 * activities.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bradezo.gamespack.Start.GameType;
import com.bradezo.gamespack.dot_game.DotMain;
import com.bradezo.gamespack.gomoku.GomokuMain;
import com.bradezo.gamespack.hexagon.Hexagon;
import com.bradezo.gamespack.math_expression.MathExpressionActivity;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.pumpkin.PumpkinMain;
import com.bradezo.gamespack.puzzle2248.Puzzle2248Activity;
import com.bradezo.gamespack.scratch.ScratchMain;
import com.bradezo.gamespack.sum_game.SumActivity;
import com.bradezo.gamespack.words_games.WordMain;
import com.bradezo.gamespack.words_games.WordYesNo;

import bradezo.valentine.pack.Open;

import f3.DrawableIds;
import f3.GameSettings;
import f3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Order matters: TARGETS must have the matching target at the same index, and the banner test
     * counts entries up to Gomoku's.
     */
    private static final int[] GAME_BUTTONS = {ViewIds.memory_button, ViewIds.match_button, ViewIds.repeat_button,
            ViewIds.mahjong_button, ViewIds.jigsaw_button, ViewIds.rotate_button, ViewIds.puzzle_n_button,
            ViewIds.shape_button, ViewIds.rotate_only_button, ViewIds.sokoban_button, ViewIds.count_button,
            ViewIds.dot_button, ViewIds.scratch_button, ViewIds.pumpkin_button, ViewIds.gomoku_button,
            ViewIds.word_yes_no_button, ViewIds.word_main_button, ViewIds.is_specific_thing_button, ViewIds.sum_button,
            ViewIds.math_expression_button, ViewIds.puzzle_2248_button, ViewIds.hexagon_button};
    // What each button opens: the level grid of a game, or the game itself.
    private static final Object[] TARGETS = {GameType.MEMORY, GameType.MATCH, GameType.REPEAT, GameType.MAHJONG,
            GameType.JIGSAW, GameType.ROTATE, GameType.PUZZLE_N, GameType.SHAPE, GameType.ROTATE_ONLY,
            GameType.SOCOBAN, GameType.COUNT, DotMain.class, ScratchMain.class, PumpkinMain.class, GomokuMain.class,
            WordYesNo.class, WordMain.class, IsSpecificThing.class, SumActivity.class, MathExpressionActivity.class,
            Puzzle2248Activity.class, Hexagon.class};

    // The start command (README): launches the app, checks the menu and saves a picture of it.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launchShowsAButtonWithItsPictureForEachEnabledGame() throws Exception {
        Start start = Launch.menu();
        Set<Integer> pictures = new HashSet<>();
        for (int id : GAME_BUTTONS) {
            View button = start.findViewById(id);
            // Each button must be visible and carry its name as text.
            assertEquals(View.VISIBLE, button.getVisibility());
            assertNotEquals("", ((TextView) button).getText().toString()); // its name, over a plain picture
            // Collecting the background resource ids in a set proves that no two buttons share a
            // picture once its size equals the button count.
            pictures.add(shadowOf(button.getBackground()).getCreatedFromResId());
        }
        assertEquals(GAME_BUTTONS.length, pictures.size());
        // The attack button is the only one checked to be hidden.
        assertEquals(View.GONE, start.findViewById(ViewIds.attack_button).getVisibility());

        // NATIVE graphics mode makes drawing the decor view produce real pixels, which are then
        // written as a PNG under target.
        View root = start.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Menu shown with " + GAME_BUTTONS.length + " game buttons; picture saved to target/menu.png");
    }

    @Test
    public void eachButtonOpensItsGameAndASecondTapWithinASecondIsIgnored() {
        Start start = Launch.menu();
        start.findViewById(ViewIds.sum_button).performClick();
        // The second tap comes within the one-second guard, so only one intent is started;
        // getNextStartedActivity consumes the first, and the next call returns null.
        start.findViewById(ViewIds.sum_button).performClick();
        assertEquals(SumActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(start).getNextStartedActivity());

        for (int i = 0; i < GAME_BUTTONS.length; i++) {
            // Waiting a second before each tap lets the guard accept it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            start.findViewById(GAME_BUTTONS[i]).performClick();
            Intent intent = shadowOf(start).getNextStartedActivity();
            if (TARGETS[i] instanceof GameType) {
                assertEquals(levels.class.getName(), intent.getComponent().getClassName());
                // The default of -1 makes a missing extra fail the check rather than match ordinal
                // 0.
                assertEquals(((GameType) TARGETS[i]).ordinal(), intent.getIntExtra("Game", -1));
            } else {
                assertEquals(((Class<?>) TARGETS[i]).getName(), intent.getComponent().getClassName());
            }
        }
    }

    // The games up to Gomoku's button show a banner: each keeps it, to pause and destroy it.
    @Test
    public void eachGameWithABannerKeepsTheBannerItShows() {
        // Gomoku sits at index 14, so the first 15 targets are checked.
        for (int i = 0; i <= Arrays.asList(TARGETS).indexOf(GomokuMain.class); i++) {
            // Level-grid games are entered through their first level.
            Activity game = TARGETS[i] instanceof GameType ? Launch.level(GAME_BUTTONS[i], 0) : Launch.fromMenu(GAME_BUTTONS[i]);
            ViewGroup banner = game.findViewById(ViewIds.main_linear_layout);
            // The banner must be the last child of the layout and the very object kept in the
            // game's adView field.
            assertSame(banner.getChildAt(banner.getChildCount() - 1), Launch.field(game, "adView"));
        }
    }

    @Test
    public void levelsOpensTheLevelsReachedAndUnlocksOnReturn() {
        // With LastOpenLevel at 2, grid positions up to 2 show as open and 3 does not.
        Launch.saved("LastOpenLevel", 2);
        Start start = Launch.menu();
        start.findViewById(ViewIds.memory_button).performClick();
        ActivityController<levels> controller = Robolectric.buildActivity(levels.class, shadowOf(start).getNextStartedActivity()).setup();
        levels grid = controller.get();
        GridView view = grid.findViewById(ViewIds.grid_view);
        assertTrue(isOpen(grid, view, 2));
        assertFalse(isOpen(grid, view, 3));

        // Tapping a locked level starts nothing, while an open one starts the game with
        // currentLevel set to its position.
        view.performItemClick(view.getAdapter().getView(3, null, view), 3, 3);
        assertNull(shadowOf(grid).getNextStartedActivity());
        view.performItemClick(view.getAdapter().getView(2, null, view), 2, 2);
        assertEquals(MemoryMain.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, MemoryMain.currentLevel);

        // the game unlocks the next level, then the player comes back to the grid
        MemoryMain.highestLevel = 3;
        // needsRefresh makes the grid read the levels again when it resumes, so pausing and
        // resuming it shows level 3 open.
        levels.needsRefresh = true;
        controller.pause().resume();
        assertTrue(isOpen(grid, view, 3));
    }

    // Each scroll binds the grid's views again: a second scroll down and up makes no more copies than the first.
    @Test
    public void scrollingTheLevelGridAgainMakesNoMoreCopies() {
        // With 119 levels open, the grid has enough items to scroll.
        Launch.saved("CountLastOpenLevel", 119);
        levels grid = (levels) Launch.fromMenu(ViewIds.count_button);
        GridView view = grid.findViewById(ViewIds.grid_view);
        int[] copies = new int[2];
        for (int i = 0; i < 2; i++) {
            view.setSelection(view.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            view.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            // The first pass records how many copies the binding makes, and the second must add
            // none.
            copies[i] = grid.copiedBitmaps.size();
        }
        assertEquals(copies[0], copies[1]);
    }

    private static boolean isOpen(levels grid, GridView view, int position) {
        ImageView item = (ImageView) view.getAdapter().getView(position, null, view);
        // An item counts as open when its drawable is one of the grid's copied bitmaps.
        return grid.copiedBitmaps.contains(((BitmapDrawable) item.getDrawable()).getBitmap());
    }

    @Test
    public void soundAndEffectTogglesAreShownSavedAndReadBackAndTheArrowScrolls() {
        Open open = Robolectric.buildActivity(Open.class).setup().get();
        // The menu is built through a controller from Open's intent, so it can be destroyed below.
        ActivityController<Start> menu = Robolectric.buildActivity(Start.class, shadowOf(open).getNextStartedActivity()).setup();
        View sound = menu.get().findViewById(ViewIds.sound_button);
        assertEquals(View.VISIBLE, sound.getVisibility());
        sound.performClick();
        View effect = menu.get().findViewById(ViewIds.effect_button);
        effect.performClick();
        // Turning the effect off must switch the button to its off picture.
        assertEquals(DrawableIds.effect_off_button_selector_tab, shadowOf(effect.getBackground()).getCreatedFromResId());

        menu.get().findViewById(ViewIds.down_button).performClick();
        // The down arrow must scroll the menu's scroll view.
        assertTrue(menu.get().findViewById(ViewIds.scroll_view).getScrollY() > 0);

        menu.pause().stop().destroy();
        // After the menu is destroyed and started again, both toggles must still be off, in the
        // static flags and on the effect button.
        Start again = Launch.menu();
        assertFalse(GameSettings.soundEnabled || GameSettings.isEffectOn);
        assertEquals(DrawableIds.effect_off_button_selector_tab,
                shadowOf(again.findViewById(ViewIds.effect_button).getBackground()).getCreatedFromResId());
    }

    @Test
    public void backAsksBeforeLeaving() {
        Start start = Launch.menu();
        pressBack(start);
        assertFalse(start.isFinishing());
        // The negative button of the back dialog keeps the menu open, and the positive one
        // finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(start.isFinishing());

        pressBack(start);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }

    private static void pressBack(Start start) {
        // A full back press is sent, key down and then key up.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
