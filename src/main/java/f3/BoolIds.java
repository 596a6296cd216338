package f3;

import bradezo.valentine.pack.R;

/**
 * The one bool resource id other code reads.
 */
public abstract class BoolIds {
    public static final int large_screens = R.bool.large_screens;
}
