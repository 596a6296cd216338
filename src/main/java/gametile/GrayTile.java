/*
 * Draws a cell as a light gray pill whose corner radius is half the cell size, without calling the
 * base draw.
 */
package gametile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import d3.Cell;

class GrayTile  extends Cell {

    protected GrayTile(Builder builder) {
        super(builder);
    }

    @Override
    public RectF getInnerBounds() {
        RectF innerBounds = super.getInnerBounds();
        float s = getHeight();
        float d = s * 0.02f;
        // Shrinks only the top and bottom by 2% of the height, so a cell 100 high loses 2 at each
        // edge and keeps its width.
        innerBounds.set(innerBounds.left, innerBounds.top + d, innerBounds.right, innerBounds.bottom - d);
        return innerBounds;
    }

    @Override
    public void draw(Canvas canvas, Paint p) {
        p.setColor(Color.LTGRAY);
        float cr = getSize()*0.5f;
        canvas.drawRoundRect(getInnerBounds(), cr,cr,p);
    }

    public static class Builder extends Cell.Builder{

        @Override
        public Cell build() {
            return new GrayTile(this);
        }
    }
}
