/*
 * Draws a cell as a filled circle with its value in white, and turns the circle red when the cell
 * is highlighted. Subclasses supply the concrete builder.
 */
package gametile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import d3.Cell;

abstract class CircleTile extends Cell {

    private boolean numberVisible = true;

    protected CircleTile(Builder builder) {
        super(builder);
    }

    private void drawNumber(Canvas canvas, Paint p) {
        if (numberVisible) {
            p.setTextSize(getSize() * 0.8f);
            p.setColor(Color.WHITE);
            // Places the baseline 30% of the cell height above its bottom edge; with a height of
            // 100, that is 70 below the top.
            canvas.drawText(String.valueOf(getValue()), getCenterX(), getBottom() - getHeight() * 0.30f, p);
        }
    }

    public void setNumberVisible(boolean numberVisible) {
        this.numberVisible = numberVisible;
    }

    @Override
    public void draw(Canvas canvas, Paint p) {
        super.draw(canvas, p);
        p.setColor(0xFFF2DA11);
        if (highlighted) {
            p.setColor(Color.RED);
        }
        canvas.drawCircle(getCenterX(), getCenterY(), getSize() * 0.5f, p);
        drawNumber(canvas, p);
    }



    public abstract static class Builder extends Cell.Builder{


    }
}
