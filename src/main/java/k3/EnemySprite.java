package k3;

import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;

import java.util.List;
import java.util.Random;

/**
 * One sprite of the Halloween attack: it flies about the surface and bounces off its edges.
 * An explosion (a tap, or a sprite hit by an explosion) stands still, grows, then shrinks
 * and is finished; a flying sprite that touches it is hit and explodes in turn.
 */
public class EnemySprite {

    private static final int STEPS = 20;      // Frames an explosion grows, and again shrinks
    private static final int HOLD = 120;      // Frames it stays at full size in between
    private static final Random random = new Random();

    public float x;
    public float y;
    public int imageIndex;
    public boolean exploding;
    public boolean hit;
    public boolean finished;
    public boolean spawnedByTap;
    private float dx;
    private float dy;
    private int width;
    private int height;
    private int tile;
    private int step;                         // Frames since the explosion started
    private float radius;                     // Reach of the explosion

    public EnemySprite(int surfW, int surfH, int tile) {
        this.width = surfW;
        this.height = surfH;
        this.tile = tile;
        x = random.nextInt(surfW);
        y = random.nextInt(surfH);
        // Each axis moves by up to tile/32 a frame, either way.
        dx = (random.nextFloat() * 2 - 1) * tile / 32;
        dy = (random.nextFloat() * 2 - 1) * tile / 32;
        imageIndex = random.nextInt(HalloweenAttackMain.enemyBitmaps.length);
    }

    // A sprite made by a tap; its place is set by the caller.
    public EnemySprite() {
        // Position, speed and surface size stay 0 here; the explosion path in update reads none of
        // the size.
        tile = HalloweenAttackMain.tileSize;
        imageIndex = random.nextInt(HalloweenAttackMain.enemyBitmaps.length);
    }

    // Starts the explosion.
    public void explode() {
        // Only sets the flag; update grows and shrinks the explosion.
        exploding = true;
    }

    public void update(List<EnemySprite> all) {
        // An exploding or hit sprite no longer moves or gets hit; it only grows and shrinks.
        if (exploding || hit) {
            step++;
            // Grows over STEPS frames, holds for HOLD, then shrinks: tile 64 gives 1.6 at step 1,
            // 32 from step 20 to 140 and 0 at step 160, when finished is set.
            radius = tile / 2f * Math.min(STEPS, Math.min(step, 2 * STEPS + HOLD - step)) / STEPS;
            if (step >= 2 * STEPS + HOLD)
                finished = true;
            return;
        }

        x += dx;
        y += dy;
        if (x < 0 || x > width)
            dx = -dx;
        if (y < 0 || y > height)
            dy = -dy;

        for (int i = 0; i < all.size(); i++) {
            EnemySprite other = all.get(i);
            // A finished explosion no longer hits; its reach is its radius plus an eighth of a
            // tile, 32 + 8 for tile 64 at full size.
            if ((other.exploding || other.hit) && !other.finished
                    && Math.hypot(other.x - x, other.y - y) < other.radius + tile / 8f) {
                hit = true;
                // Counted once per sprite, since a hit sprite returns early on every later update.
                HalloweenAttackMain.enemiesLeft--;
                return;
            }
        }
    }
}
