package d3;

/**
 * Hit tests on cells.
 */
public abstract class TouchHelper {

    public static boolean isInside(Cell cell, float x, float y) {
        return cell.getBounds().contains(x, y);
    }
}
