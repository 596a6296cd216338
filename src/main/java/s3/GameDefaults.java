package s3;

// Settings of the 2248 game.
public abstract class GameDefaults {
    // Mode, columns and rows.
    public static final int[] DEFAULTS = {0, 5, 8};
}
