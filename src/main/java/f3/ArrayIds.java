package f3;

import bradezo.valentine.pack.R;

/**
 * Array resource ids from the app's R class, under their own names.
 */
public abstract class ArrayIds {
    public static final int boardSizes = R.array.boardSizes;
    public static final int languageNames = R.array.languageNames;
    public static final int levelNames = R.array.levelNames;
}
