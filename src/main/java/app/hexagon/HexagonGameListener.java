package app.hexagon;

// Hears the board's score and the end of the game.
public interface HexagonGameListener {
    /**
     * Receives the board's current score.
     */
    void onScoreUpdated(int score);

    /**
     * Signals that no move is left on the board.
     */
    void onNoMovesLeft();
}
