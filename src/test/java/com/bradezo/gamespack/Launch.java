package com.bradezo.gamespack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import b3.ActivityHelper;
import bradezo.valentine.pack.Open;
import f3.ViewIds;

/**
 * Starts the app as its user does: Open, then the menu, then a game or its level grid.
 */
public final class Launch {

    private Launch() {
    }

    // Launches the app as a new process would and returns the menu that Open starts, a second later.
    public static Start menu() {
        // lastClickTime is static: without this reset a tap from an earlier test could put the
        // first tap here inside the one-second guard.
        ActivityHelper.lastClickTime = 0;
        Start start = (Start) next(Robolectric.buildActivity(Open.class).setup().get());
        // The clock moves a second on, and work the menu posted in that time runs before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return start;
    }

    // Builds the activity that the given one started last.
    public static Activity next(Activity from) {
        // If the activity started nothing, this is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class missing from the test classpath fails the test rather than being caught by
            // it.
            throw new AssertionError(e);
        }
    }

    // Taps the menu's button and returns what it starts.
    public static Activity fromMenu(int buttonId) {
        Start start = menu();
        start.findViewById(buttonId).performClick();
        return next(start);
    }

    // Taps the menu's button, then the level in the level grid, and returns the game.
    public static Activity level(int buttonId, int position) {
        Activity grid = fromMenu(buttonId);
        GridView view = grid.findViewById(ViewIds.grid_view);
        // The grid item needs a view: a fresh one is built for the position, which is also passed
        // as the id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        return next(grid);
    }

    // A finger goes down on the view, moves and lifts (a tap when both points are the same); then the view draws.
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    // A private field of the game, to know where its pieces lie.
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        try {
            // Only fields declared on the object's own class are found, not those of its
            // superclasses.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked: a wrong type fails only where the caller assigns the result.
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Leaves a number in the app's preferences, as an earlier run would have; call it before menu().
    public static void saved(String key, int value) {
        // commit() writes at once, so the app reads the value when it starts; the file name must
        // be the one the app reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("ValentineGamesPrefs", 0).edit().putInt(key, value).commit();
    }

    // Taps the level in the level grid and returns the game's controller, to pause or destroy the game later.
    public static <T extends Activity> ActivityController<T> play(Activity grid, int position, Class<T> game) {
        GridView view = grid.findViewById(ViewIds.grid_view);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        // Built from the grid's intent and not through next(), so the controller is kept for pause
        // and destroy.
        ActivityController<T> controller = Robolectric.buildActivity(game, shadowOf(grid).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    // Collects the media players the app creates from now on; every sound can be played.
    public static List<ShadowMediaPlayer> sounds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source gets media info, so preparing any sound succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The listener is static in ShadowMediaPlayer: a later call replaces it, and the list
        // grows with each player created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }
}
