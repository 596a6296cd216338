package b3;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * A piece of a picture puzzle: its bitmap, where it is, where it belongs and how far it is turned.
 * Pieces are numbered in the order they are made, from 0 after reset().
 */
public class Tile {
    /**
     * Shared by all tiles and never reset by itself, so call reset() before a new puzzle or its
     * indices go on from the last one.
     */
    private static int count = 0;

    private final int index;
    private Bitmap bitmap;
    private int x;
    private int y;
    private final int homeX;
    private final int homeY;
    private float angle;

    public Tile(Bitmap bitmap, Point position, Point home) {
        this.index = count++;
        this.bitmap = bitmap;
        this.x = position.x;
        this.y = position.y;
        this.homeX = home.x;
        this.homeY = home.y;
    }

    public static void reset() {
        count = 0;
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHomeX() {
        return homeX;
    }

    public int getHomeY() {
        return homeY;
    }

    public float getAngle() {
        return angle;
    }

    // Keeps the angle in [0, 360).
    public void setAngle(float angle) {
        // Java's % keeps the sign, so a single % would leave -90 at -90; adding 360 and taking %
        // again gives 270, and 450 gives 90.
        this.angle = (angle % 360 + 360) % 360;
    }

    public void recycle() {
        // The tile keeps the recycled bitmap, so set a new one with setBitmap before drawing it
        // again.
        bitmap.recycle();
    }
}
