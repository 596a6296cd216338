/*
 * Maps the game's two sound names, correct and wrong, onto the generated raw resource ids.
 */
package f3;

import bradezo.valentine.pack.R;

public abstract class SoundIds {
    public static final int correct = R.raw.correct;
    public static final int wrong = R.raw.wrong;
}
