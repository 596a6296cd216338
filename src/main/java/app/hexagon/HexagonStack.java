/*
 * Builds one random piece. It picks one pattern from SHAPES and one colour from COLORS, then turns
 * each character into a HexagonCell: an X becomes a filled cell in the piece's colour, and
 * anything else becomes a blank cell. It uses the same doubled-column layout as the board, where X
 * positions share one (r + c) parity and the other parity is marked dark.
 */
package app.hexagon;

import android.content.Context;

import java.util.Random;

import f3.GameSettings;

// A random piece in the board's doubled-column coordinates.
public class HexagonStack {
    // X is a hexagon; each row's hexagons are two columns apart.
    private static final String[][] SHAPES = {
            {"X"}, {"X.X"}, {"X.", ".X"}, {".X", "X."},
            {"X.X.X"}, {"X..", ".X.", "..X"}, {"..X", ".X.", "X.."},
            {"X.X", ".X."}, {".X.", "X.X"},
            {"X.X.X.X"}, {"X.X.", ".X.X"}, {".X.X", "X.X."}
    };
    private static final int[] COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00};
    private static final Random random = new Random();

    public int rows, columns;
    public HexagonCell[][] cells;
    public int color;
    public int points; // Number of hexagons.

    public HexagonStack(Context context, int boardRadius) {
        String[] shape = SHAPES[random.nextInt(SHAPES.length)];
        rows = shape.length;
        columns = shape[0].length();
        color = COLORS[random.nextInt(COLORS.length)];
        // This is the column parity of the first X in the first row. Every X in a shape shares it,
        // because a row's hexagons are two columns apart and each next row shifts by one column.
        // For example, {".X", "X."} gives 1.
        int parity = shape[0].indexOf('X') % 2;
        cells = new HexagonCell[rows][columns];

        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++) {
                boolean blank = shape[r].charAt(c) != 'X';
                // A cell is dark where (r + c) % 2 differs from the X parity. In {".X", "X."}
                // those cells are (0,0) and (1,1).
                cells[r][c] = new HexagonCell(blank, (r + c) % 2 != parity);
                if (!blank) {
                    cells[r][c].setColor(color);
                    cells[r][c].setState(GameSettings.CellState.STATE_HAS_COLOR);
                    // points ends as the count of X characters, for example 3 for {"X.X", ".X."}.
                    points++;
                }
            }
    }
}
