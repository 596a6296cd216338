/*
 * Colour resource ids from the app's R class. Code resolves them through the context's resources,
 * as HexagonCell does.
 */
package f3;

import bradezo.valentine.pack.R;

public abstract class ColorIds {
    public static final int cellText = R.color.cellText;
    public static final int gridLine = R.color.gridLine;
    public static final int gridShadow = R.color.gridShadow;
    public static final int negativeCell = R.color.negativeCell;
    public static final int positiveCell = R.color.positiveCell;
    public static final int selectedCell = R.color.selectedCell;
    public static final int selectedCellText = R.color.selectedCellText;
    public static final int selectionLine = R.color.selectionLine;
    public static final int sumText = R.color.sumText;
    /**
     * This is the colour HexagonCell.refresh gives an emptied cell.
     */
    public static final int hexagonEmpty = R.color.hexagonEmpty;
}
