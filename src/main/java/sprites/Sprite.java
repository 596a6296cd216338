/*
 * Base for drawn objects: subclasses fill bounds and draw into it, while the getters read its
 * size, top and centre.
 */
package sprites;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Something drawn in a rectangle on a canvas.
 */
public class Sprite {
    protected final RectF bounds = new RectF();

    /**
     * Draws nothing here; subclasses override it to paint within bounds.
     */
    public void draw(Canvas canvas, Paint paint) {
    }

    public float getCenterX() {
        return bounds.centerX();
    }

    public float getCenterY() {
        return bounds.centerY();
    }

    public float getWidth() {
        return bounds.width();
    }

    public float getHeight() {
        return bounds.height();
    }

    public float getTop() {
        return bounds.top;
    }

    /**
     * RectF.set stores the edges as given without sorting them, so right below left gives a
     * negative width.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
    }
}
