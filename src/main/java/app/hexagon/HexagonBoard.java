package app.hexagon;

import android.content.Context;

// A hexagon of hexagons in doubled-column coordinates: neighbours in a row are two columns apart,
// neighbours in the rows above and below are one column to either side.
public class HexagonBoard {
    public int rows, columns;
    public HexagonCell[][] cells;

    public HexagonBoard(Context context, int radius) {
        rows = 2 * radius - 1;
        columns = 4 * radius - 2;
        cells = new HexagonCell[rows][columns];

        for (int r = 0; r < rows; r++) {
            int k = Math.abs(r - (radius - 1)); // Blank positions at each end of the row.
            for (int c = 0; c < columns; c++) {
                boolean dark = (r + c + radius) % 2 == 0;
                cells[r][c] = new HexagonCell(dark || c < k || c > 4 * radius - 4 - k, dark);
                cells[r][c].refresh(context);
            }
        }
    }
}
