/*
 * Draws a cell as a slightly inset rounded rectangle with its value in black, after the base Cell
 * drawing.
 */
package gametile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import d3.Cell;

class RoundedTile extends Cell {

    protected RoundedTile(Builder builder) {
        super(builder);
    }

    @Override
    public RectF getInnerBounds() {
        RectF innerBounds = super.getInnerBounds();
        float s = getHeight();
        float d = s * 0.02f;
        // Insets every side by 2% of the height, so a cell 100 high shrinks by 2 on each edge.
        innerBounds.set(innerBounds.left + d, innerBounds.top + d, innerBounds.right - d, innerBounds.bottom - d);
        return innerBounds;
    }

    @Override
    public void draw(Canvas canvas, Paint p) {
        super.draw(canvas, p);
        float cr = getSize()*0.08f;
        // Fills with whatever color the paint holds after the base draw, before the text color
        // switches to black.
        canvas.drawRoundRect(getInnerBounds(), cr,cr,p);
        p.setTextSize(getSize()*0.4f);
        p.setColor(Color.BLACK);
        canvas.drawText(String.valueOf(getValue()), getCenterX(), getCenterY()+ getHeight() *0.14f, p);
    }

    public static class Builder extends Cell.Builder {

        @Override
        public Cell build() {
            return new RoundedTile(this);
        }
    }
}
