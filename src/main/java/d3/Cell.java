/*
 * Sets bounds from a Builder's width, height and centre, and counts draws in scaleStep. draw()
 * raises the count and then hands the actual painting to the subclass's drawContent. A subclass
 * supplies its own Builder whose build() creates it.
 */
package d3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import sprites.Sprite;

/**
 * A cell of a board: a sprite that grows to its full size over its first ten frames.
 */
public abstract class Cell extends Sprite {
    private long scaleStep;

    protected Cell(Builder builder) {
        // Bounds are centred on the given point. For example, width 100, height 60 and centre (50,
        // 30) give (0, 0, 100, 60). An unset Builder yields empty bounds at (0, 0).
        bounds.set(builder.centerX - builder.width / 2f, builder.centerY - builder.height / 2f,
                builder.centerX + builder.width / 2f, builder.centerY + builder.height / 2f);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The count rises before drawContent runs, so the first draw already sees 1.
        scaleStep++;
        drawContent(canvas, paint);
    }

    public abstract void drawContent(Canvas canvas, Paint paint);

    public RectF getBounds() {
        return bounds;
    }

    public float getSize() {
        // The smaller side of the bounds, so a 100x60 cell has size 60.
        return Math.min(bounds.width(), bounds.height());
    }

    public long getScaleStep() {
        return scaleStep;
    }

    /**
     * A caller can reset the count, for example to 0, to restart anything that drawContent derives
     * from it.
     */
    public void setScaleStep(long scaleStep) {
        this.scaleStep = scaleStep;
    }

    public abstract static class Builder {
        private float width;
        private float height;
        private float centerX;
        private float centerY;

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setCenter(float centerX, float centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
            return this;
        }

        public abstract Cell build();
    }
}
