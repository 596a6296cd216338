package b4;

// Settings of the sum game.
public abstract class GameConfig {
    // Columns and rows of the grid.
    public static int[] gridSize = {5, 6};
}
