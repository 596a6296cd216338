/*
 * Tests PathFinder's outline tracing on row-major ARGB pixel arrays. walk replays a path's moves
 * from its start using eight direction offsets indexed by Direction's ordinal, collects the pixel
 * indices it steps on, and asserts the path closes on its start. The tests compare those pixels
 * with the border of an opaque picture and with the hand-computed edge of a shape.
 */
package pathing;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PathFinderTest {

    // Follows the path and gives the pixels it visits; it must end where it began.
    private static Set<Integer> walk(PathState path, int width) {
        // Ordinal 0 is up (0,-1), and the list goes clockwise to 7, up-left, so walk relies on
        // Direction's constants being in that order.
        int[] dx = {0, 1, 1, 1, 0, -1, -1, -1};
        int[] dy = {-1, -1, 0, 1, 1, 1, 0, -1};
        int x = path.getStartX();
        int y = path.getStartY();
        Set<Integer> visited = new HashSet<>();
        for (Direction d : path.getMoves()) {
            x += dx[d.ordinal()];
            y += dy[d.ordinal()];
            // The start is counted only when the path steps back onto it.
            visited.add(y * width + x);
        }
        assertEquals(path.getStartY() * width + path.getStartX(), y * width + x);
        return visited;
    }

    @Test
    public void tracesTheOutlineOfTheFigure() {
        // an opaque picture: its outline is its border
        int[] opaque = new int[100];
        Arrays.fill(opaque, 0xFF00FF00);
        PathState path = new PathFinder(10, 10, opaque).buildPath();
        // In a 10 by 10 opaque picture the border holds 4 * 10 - 4 = 36 pixels. pathLength is
        // static and set by buildPath.
        assertEquals(36, PathFinder.pathLength);
        assertEquals(36, walk(path, 10).size());

        // a cross with a bump on a transparent picture: every opaque pixel beside a transparent one
        int w = 12, h = 11;
        String[] rows = {
                "............",
                ".....##.....",
                ".....##.....",
                "..########..",
                "..########..",
                "..########..",
                ".....##.....",
                ".....###....",
                ".....##.....",
                "............",
                "............"};
        int[] pixels = new int[w * h];
        Set<Integer> edge = new HashSet<>();
        // '#' pixels are opaque, and '.' pixels have alpha zero.
        for (int i = 0; i < w * h; i++)
            pixels[i] = rows[i / w].charAt(i % w) == '#' ? 0xFF102030 : 0x00FFFFFF;
        // Every '#' lies away from the array's outer rows and columns, so i - 1, i + 1, i - w and
        // i + w stay in range and never wrap to another row.
        for (int i = 0; i < w * h; i++)
            if (pixels[i] != 0x00FFFFFF && (pixels[i - 1] == 0x00FFFFFF || pixels[i + 1] == 0x00FFFFFF
                    || pixels[i - w] == 0x00FFFFFF || pixels[i + w] == 0x00FFFFFF))
                edge.add(i);
        path = new PathFinder(w, h, pixels).buildPath();
        // The expected start, row 1 column 5, is the first '#' met when scanning rows from the
        // top.
        assertEquals(5, path.getStartX());
        assertEquals(1, path.getStartY());
        // The traced pixels must equal the edge set exactly, including around the bump in row 7.
        assertEquals(edge, walk(path, w));
        assertEquals(PathFinder.pathLength, path.getMoves().size());
    }
}
