/*
 * A drawable board tile with a fixed grid position, a value and a fill color, built through
 * TileBuilder on top of Cell. drawContent draws, in order, an optional translucent shadow for
 * selected tiles, a rounded square face, and the value as short text. The face size comes from the
 * cell bounds scaled by the scale step, so resetting that step in setValueAndColor makes the tile
 * grow in again.
 */
package com.bradezo.gamespack.puzzle2248;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import d3.Cell;

public class Tile extends Cell {
    /**
     * Grid coordinates are fixed when the tile is built, and GameView uses them for adjacency
     * checks.
     */
    private final int column;
    private final int row;
    private final RectF rect = new RectF();
    private boolean selected = false;
    private long value;
    private int color;

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Resetting the scale step to 0 makes radius() start at zero, so a refilled tile grows back
     * in.
     */
    public void setValueAndColor(long value, int color) {
        this.setScaleStep(0);
        this.setValue(value);
        this.setColor(color);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        float radius = radius();
        if (selected) {
            // A selected tile gets a box 1.25 times larger, drawn first at alpha 100 so the face
            // covers its middle.
            drawShadow(canvas, paint, radius * 1.25F);
        }
        drawFace(canvas, paint, radius);
        drawValue(canvas, paint);
    }

    private void drawValue(Canvas canvas, Paint paint) {
        String text;
        // Values are shortened with 1024-based suffixes, and integer division truncates: 2048
        // shows as "2K" and 3000 also as "2K".
        if (value < 1024) {
            text = String.valueOf(value);
        } else if (value < 1024 * 1024) {
            text = (value / 1024) + "K";
        } else if (value < 1024 * 1024 * 1024) {
            text = (value / (1024 * 1024)) + "M";
        } else if (value < 1024 * 1024 * 1024 * 1024L) {
            text = (value / (1024 * 1024 * 1024)) + "G";
        } else {
            text = (value / (1024 * 1024 * 1024 * 1024L)) + "T";
        }

        float textSize = 0;
        // Longer strings get a smaller size so they fit inside the face.
        if (text.length() == 1) {
            textSize = 0.6F * getSize();
        } else if (text.length() == 2) {
            textSize = 0.5F * getSize();
        } else if (text.length() == 3) {
            textSize = 0.4F * getSize();
        } else {
            textSize = 0.35F * getSize();
        }

        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        // Moving the baseline down by 0.35 of the text size roughly centres the digits vertically.
        canvas.drawText(text, getCenterX(), getCenterY() + 0.35F * textSize, paint);
    }

    private void drawBox(Canvas canvas, Paint paint, float radius) {
        float cx = getCenterX();
        float cy = getCenterY();
        // Corner rounding scales with the cell size, not with the animated radius.
        float roundness = 0.38F * getSize();

        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawRoundRect(rect, roundness, roundness, paint);
    }

    private void drawShadow(Canvas canvas, Paint paint, float radius) {
        paint.setColor(color);
        paint.setAlpha(100);
        drawBox(canvas, paint, radius);
    }

    private void drawFace(Canvas canvas, Paint paint, float radius) {
        paint.setColor(color);
        paint.setAlpha(255);
        drawBox(canvas, paint, radius);
    }

    /**
     * The radius is half the smaller bound dimension; while the scale step is below 10 it is
     * scaled by step / 10, so step 0 draws nothing and step 5 draws half size.
     */
    private float radius() {
        RectF rect = getBounds();
        float radius = Math.min(rect.width(), rect.height());
        radius *= 0.5F;

        long age = getScaleStep();
        // Young tiles are drawn smaller and grow to full size
        if (age < 10) {
            radius = radius * age / 10.0F;
        }
        return radius;
    }

    protected Tile(TileBuilder builder) {
        super(builder);
        column = builder.column;
        row = builder.row;
    }

    public static class TileBuilder extends Cell.Builder {
        private int column;
        private int row;

        public TileBuilder setColumn(int column) {
            this.column = column;
            return this;
        }

        public TileBuilder setRow(int row) {
            this.row = row;
            return this;
        }

        @Override
        public Tile build() {
            return new Tile(this);
        }
    }
}
