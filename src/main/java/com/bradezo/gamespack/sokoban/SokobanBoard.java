package com.bradezo.gamespack.sokoban;

/**
 * One Sokoban level in play: the maze, the boxes and the player.
 * The level is read from the strings of {@link sokoban.SokobanLevels}.
 */
public class SokobanBoard {

    public final int rows;
    public final int columns;
    public final char[][] cells;      // '#' wall, ' ' floor, '.' target, '\'' outside
    public final boolean[][] boxes;   // Cells holding a box
    public int playerRow;
    public int playerColumn;

    public SokobanBoard(String[] level) {
        rows = level.length;
        columns = level[0].length();
        cells = new char[rows][columns];
        boxes = new boolean[rows][columns];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                char c = level[row].charAt(column);
                if (c == '@' || c == '+') {
                    playerRow = row;
                    playerColumn = column;
                }
                boxes[row][column] = c == '$' || c == '*';
                cells[row][column] = (c == '+' || c == '*') ? '.' : (c == '@' || c == '$') ? ' ' : c;
            }
        }
    }

    private boolean blocked(int row, int column) {
        return cells[row][column] == '#' || cells[row][column] == '\'';
    }

    /**
     * Moves the player one cell by (dRow, dColumn), pushing the box in the way.
     * Nothing moves when a wall is in the way, or the box has a wall or a box behind it.
     */
    public void move(int dRow, int dColumn) {
        int row = playerRow + dRow;
        int column = playerColumn + dColumn;
        if (blocked(row, column))
            return;
        if (boxes[row][column]) {
            if (blocked(row + dRow, column + dColumn) || boxes[row + dRow][column + dColumn])
                return;
            boxes[row][column] = false;
            boxes[row + dRow][column + dColumn] = true;
        }
        playerRow = row;
        playerColumn = column;
    }

    // Every box stands on a target.
    public boolean solved() {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (boxes[row][column] && cells[row][column] != '.')
                    return false;
            }
        }
        return true;
    }
}

// EOF
