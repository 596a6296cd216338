package model;

import java.util.List;

/**
 * The levels of the spelling game and the alphabet their letter buttons are drawn from.
 */
public class LevelSet {
    private final String alphabet;
    private final List<Level> levels;

    public LevelSet(String alphabet, List<Level> levels) {
        this.alphabet = alphabet;
        this.levels = levels;
    }

    public int getCount() {
        return levels.size();
    }

    public List<Level> getLevels() {
        return levels;
    }

    public String getAlphabet() {
        return alphabet;
    }
}
