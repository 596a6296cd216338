/*
 * Holds the result of PathFinder's outline trace: the coordinates of the first opaque pixel and
 * the list of one-pixel Direction steps that lead from it around the figure.
 */
package pathing;

import java.util.List;

/**
 * A traced path: its start point and its one-pixel moves.
 */
public class PathState {
    private final int startX;
    private final int startY;
    private final List<Direction> moves;

    public PathState(int startX, int startY, List<Direction> moves) {
        this.startX = startX;
        this.startY = startY;
        this.moves = moves;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public List<Direction> getMoves() {
        return moves;
    }
}
