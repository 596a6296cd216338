/*
 * Runs an arithmetic quiz on a drawing surface. onInit puts a card over the top three quarters and
 * three answer labels below, then newExpression builds and evaluates a random expression and
 * spreads answers over the labels. Taps count only in PARSED: the right label scores and brings a
 * new expression, any other sets GAME_OVER. drawFrame and onTouchEvent are both synchronized on
 * the view, so text changes from a tap never land mid-frame.
 */
package com.bradezo.gamespack.math_expression;

import android.content.Context;
import android.view.MotionEvent;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;

import java.util.Random;

/**
 * The math game: an expression of complexity numbers is shown on the card and answers are offered
 * on the labels below it. Tapping the right answer scores and brings a new expression; a wrong one
 * ends the game.
 */
public class GameView extends BaseSurfaceViewFPS {
    private static final String[] OPERATORS = {"+", "-", "×"};

    private final int complexity;
    private final Random random = new Random();
    private final CardLabel card = new CardLabel();
    final TextLabel[] labels = {new TextLabel(), new TextLabel(), new TextLabel()};
    /**
     * answers[i] is the number shown on labels[i].
     */
    final int[] answers = new int[labels.length];
    GameState state = GameState.PREPARED;
    String expression;
    int value;
    int score;

    public GameView(Context context, int complexity) {
        super(context);
        this.complexity = complexity;
    }

    // The value of an expression such as "3 + 4 × 2 - 1", products first.
    static int evaluate(String expression) {
        // Tokens must alternate number and operator, one space apart. Products build up in term
        // and go into sum at each + or -. For 3 + 4 × 2 - 1, term goes 3, 4, 8 and sum goes 3, 11;
        // the last term 1 is taken with sign -1, giving 10.
        String[] tokens = expression.split(" ");
        int sum = 0;
        int sign = 1;
        int term = Integer.parseInt(tokens[0]);
        for (int i = 1; i < tokens.length; i += 2) {
            int number = Integer.parseInt(tokens[i + 1]);
            if (tokens[i].equals("×")) {
                term *= number;
            } else {
                sum += sign * term;
                sign = tokens[i].equals("+") ? 1 : -1;
                term = number;
            }
        }
        return sum + sign * term;
    }

    private void newExpression() {
        // Builds complexity numbers from 1 to 9 with a random operator between each pair; a
        // complexity of 1 or less gives a single number.
        StringBuilder text = new StringBuilder().append(1 + random.nextInt(9));
        for (int i = 1; i < complexity; i++) {
            text.append(' ').append(OPERATORS[random.nextInt(OPERATORS.length)]).append(' ').append(1 + random.nextInt(9));
        }
        expression = text.toString();
        value = evaluate(expression);
        state = GameState.PARSED;

        // The right answer goes on a random label, the others are steps away from it.
        int right = random.nextInt(labels.length);
        int step = 1 + random.nextInt(5);
        for (int i = 0; i < labels.length; i++) {
            // step is at least 1, so the answers all differ and only the right label equals value.
            // For value 10, right 2, step 3 the labels read 4, 7, 10; answers can fall to zero or
            // below.
            answers[i] = value + (i - right) * step;
            labels[i].setText(String.valueOf(answers[i]));
        }
        card.setText1(expression);
        card.setText2("= ?");
        card.setText3("Score: " + score);
    }

    @Override
    protected void onInit() {
        card.setBounds(0, 0, viewWidth, viewHeight * 0.75f);
        for (int i = 0; i < labels.length; i++) {
            // The width is split in thirds: a 900-pixel view gives labels spanning 0–300, 300–600
            // and 600–900.
            labels[i].setBounds(viewWidth * i / labels.length, viewHeight * 0.75f,
                    viewWidth * (i + 1) / labels.length, viewHeight);
        }
        state = GameState.STARTED;
        newExpression();
    }

    @Override
    public synchronized void drawFrame() {
        card.draw(canvas, paint);
        for (TextLabel label : labels) {
            label.draw(canvas, paint);
        }
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // Taps outside PARSED, including every tap after game over, and all non-down actions are
        // consumed and ignored.
        if (event.getAction() != MotionEvent.ACTION_DOWN || state != GameState.PARSED) {
            return true;
        }
        for (int i = 0; i < labels.length; i++) {
            if (Math.abs(event.getX() - labels[i].getCenterX()) < labels[i].getWidth() / 2
                    && Math.abs(event.getY() - labels[i].getCenterY()) < labels[i].getHeight() / 2) {
                if (answers[i] == value) {
                    score++;
                    newExpression();
                } else {
                    state = GameState.GAME_OVER;
                    card.setText2("= " + value);
                    card.setText3("Score: " + score);
                    card.setText4("Game over");
                }
                break;
            }
        }
        return true;
    }
}
