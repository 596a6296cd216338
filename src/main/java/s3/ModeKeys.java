package s3;

// Preference keys of the 2248 game.
public abstract class ModeKeys {

    // The key of the best score of a mode.
    public static String keyFor(int mode) {
        return "Puzzle2248BestScore" + mode;
    }
}
