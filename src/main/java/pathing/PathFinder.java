package pathing;

import java.util.ArrayList;
import java.util.List;

/**
 * Traces the outline of the figure in a picture: the border of its opaque pixels,
 * clockwise from the first opaque pixel (Moore-neighbour tracing).
 */
public class PathFinder {
    // the moves of Direction, in its order
    private static final int[] DX = {0, 1, 1, 1, 0, -1, -1, -1};
    private static final int[] DY = {-1, -1, 0, 1, 1, 1, 0, -1};

    public static int pathLength;

    private final int width;
    private final int height;
    private final int[] pixels;

    public PathFinder(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    private boolean isFigure(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height && (pixels[y * width + x] >>> 24) >= 128;
    }

    public PathState buildPath() {
        List<Direction> moves = new ArrayList<>();
        int start = 0;
        while (start < width * height && !isFigure(start % width, start / width))
            start++;
        int startX = start % width;
        int startY = start / width;
        int x = startX;
        int y = startY;
        int first = -1;
        // the pixel west of the first one is outside: look round from there
        int back = 6;
        while (start < width * height) {
            int dir = -1;
            for (int k = 1; k <= 8; k++) {
                if (isFigure(x + DX[(back + k) % 8], y + DY[(back + k) % 8])) {
                    dir = (back + k) % 8;
                    break;
                }
            }
            // a lone pixel, or back at the start going the same way again
            if (dir < 0 || (x == startX && y == startY && dir == first))
                break;
            if (first < 0)
                first = dir;
            moves.add(Direction.values()[dir]);
            x += DX[dir];
            y += DY[dir];
            back = (dir + 6 - dir % 2) % 8;
        }
        pathLength = moves.size();
        return new PathState(startX, startY, moves);
    }
}
