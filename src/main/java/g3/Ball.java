package g3;

import com.bradezo.gamespack.ball_color.BallColorMain;

import java.util.List;
import java.util.Random;

import f3.GameSettings;

/**
 * One ball of the Count game: a random colour of the level, flying about its area
 * and bouncing off the area's edges and off the other balls.
 */
public class Ball {

    private static final Random random = new Random();

    public int colorIndex;
    public float x;
    public float y;
    private float dx;
    private float dy;
    private int width;
    private int height;
    private int size;

    public Ball(int areaW, int areaH, int size) {
        this.width = areaW;
        this.height = areaH;
        this.size = size;
        // The colour comes from the first colorCount drawables and never runs past the end of
        // ballDrawables.
        colorIndex = random.nextInt(Math.min(BallColorMain.colorCount, GameSettings.ballDrawables.size()));
        // Keeps the centre at least size from each edge; the area must be more than twice size
        // each way or nextInt throws.
        x = size + random.nextInt(areaW - 2 * size);
        y = size + random.nextInt(areaH - 2 * size);
        // Each axis moves by up to size/4 a step, either way.
        dx = (random.nextFloat() * 2 - 1) * size / 4;
        dy = (random.nextFloat() * 2 - 1) * size / 4;
    }

    public void move(List<Ball> balls) {
        x += dx;
        y += dy;
        // Turning only while heading outward stops a ball beyond an edge from flipping back and
        // forth.
        if ((x < size && dx < 0) || (x > width - size && dx > 0))
            dx = -dx;
        if ((y < size && dy < 0) || (y > height - size && dy > 0))
            dy = -dy;

        // Two balls that touch and close in swap their speeds.
        for (int i = 0; i < balls.size(); i++) {
            Ball other = balls.get(i);
            // A negative dot product of offset and relative speed means the balls are closing in;
            // swapping once they part would pull them back together.
            if (other != this && Math.hypot(other.x - x, other.y - y) < size
                    && (other.x - x) * (other.dx - dx) + (other.y - y) * (other.dy - dy) < 0) {
                float t = dx;
                dx = other.dx;
                other.dx = t;
                t = dy;
                dy = other.dy;
                other.dy = t;
            }
        }
    }
}
