/*
 * Robolectric tests of the arithmetic quiz activity, whose game view shows an expression and a row
 * of answer labels. A tap is a DOWN event at a label's centre. tap picks the first label whose
 * answer equals, or differs from, the value GameView.evaluate gives for the shown expression, so
 * the tests know the right answer without reading the screen. The tests cover scoring and game
 * over, back and exit navigation, and operator precedence in evaluate.
 */
package com.bradezo.gamespack.math_expression;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import f3.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import com.bradezo.gamespack.Launch;

@RunWith(RobolectricTestRunner.class)
public class MathExpressionTest {

    private static void tap(GameView view, boolean right) {
        for (int i = 0; i < view.labels.length; i++) {
            // If no label matches the wanted case, nothing is tapped.
            if ((view.answers[i] == GameView.evaluate(view.expression)) == right) {
                TextLabel label = view.labels[i];
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                        label.getCenterX(), label.getCenterY(), 0));
                return;
            }
        }
    }

    @Test
    public void rightAnswerScoresAndAWrongOneEndsTheGame() {
        MathExpressionActivity activity = (MathExpressionActivity) Launch.fromMenu(ViewIds.math_expression_button);
        activity.findViewById(ViewIds.easyButton).performClick();
        // Idling the looper lets the view reach PARSED. An easy expression has five
        // space-separated tokens, as "2 + 3 × 4" does.
        shadowOf(Looper.getMainLooper()).idle();
        // The game view is child 0 of the game layout.
        GameView view = (GameView) ((ViewGroup) activity.findViewById(ViewIds.gameLayout)).getChildAt(0);
        assertEquals(GameState.PARSED, view.state);
        assertEquals(5, view.expression.split(" ").length);
        tap(view, true);
        assertEquals(1, view.score);
        assertEquals(GameState.PARSED, view.state);
        tap(view, false);
        assertEquals(GameState.GAME_OVER, view.state);
        // A wrong answer ends the game and leaves the score at 1.
        assertEquals(1, view.score);
    }

    @Test
    public void backReturnsHomeAndExitAsks() {
        MathExpressionActivity activity = (MathExpressionActivity) Launch.fromMenu(ViewIds.math_expression_button);
        activity.findViewById(ViewIds.hardButton).performClick();
        // Back during a game shows the home layout again and hides the game, without finishing the
        // activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.homeLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.gameLayout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(ViewIds.exitButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void valueTakesProductsFirst() {
        // Products come first: 2 + 12 - 5 = 9 and 2 - 8 = -6. Working strictly left to right would
        // give 15 and -4.
        assertEquals(9, GameView.evaluate("2 + 3 × 4 - 5"));
        assertEquals(-6, GameView.evaluate("2 - 4 × 2"));
    }
}
