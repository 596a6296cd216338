/*
 * Holds one grid slot's signed value, row, column, selection flag and colours, and draws it as a
 * rounded square with its value as text on top. drawContent sizes the square through
 * computeRadius, which grows with the inherited scale step up to half the smaller side of the
 * inherited bounds. Colours are not chosen here; the caller sets them before drawing. The Builder
 * adds row and column to the inherited builder settings.
 */
package com.bradezo.gamespack.sum_game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import d3.Cell;

public class NumberCell extends Cell {
    /**
     * Reused on every draw, so drawing allocates no new rectangle per frame.
     */
    private final RectF bounds = new RectF();
    private boolean selected = false;
    private int textColor;
    private int backgroundColor;
    private long value;
    /**
     * Fixed at construction from the Builder; GameView compares them to test adjacency.
     */
    private final int row;
    private final int column;

    NumberCell(Builder builder) {
        super(builder);
        this.column = builder.column;
        this.row = builder.row;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public long getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        float radius = this.computeRadius();
        this.drawBackground(canvas, paint, radius);
        this.drawValue(canvas, paint);
    }

    private void drawValue(Canvas canvas, Paint paint) {
        paint.setColor(textColor);
        String text = String.valueOf(this.value);
        float textSize;
        // Text size shrinks with the printed length, minus sign included: "7" and "-5" use 50% of
        // the size, "-12" uses 40% and "-123" uses 35%.
        if (text.length() <= 2) {
            textSize = getSize() * 0.5f;
        } else if (text.length() == 3) {
            textSize = getSize() * 0.4f;
        } else {
            textSize = getSize() * 0.35f;
        }

        paint.setTextSize(textSize);
        float cx = getCenterX();
        // drawText places text on its baseline, so shifting it down by 35% of the text size brings
        // the digits near the cell centre.
        float cy = getCenterY() + textSize * 0.35f;
        canvas.drawText(text, cx, cy, paint);
    }

    private void drawBox(Canvas canvas, Paint paint, float radius) {
        float cx = this.getCenterX();
        float cy = this.getCenterY();
        // Corner rounding is 18% of the cell size, independent of the current radius.
        float boxRadius = this.getSize() * 0.18f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawRoundRect(this.bounds, boxRadius, boxRadius, paint);
    }

    private void drawBackground(Canvas canvas, Paint paint, float radius) {
        paint.setColor(backgroundColor);
        // Forces full opacity whatever alpha the background colour carries.
        paint.setAlpha(255);
        this.drawBox(canvas, paint, radius);
    }

    private float computeRadius() {
        RectF boundScale = this.getBounds();
        float minRadius = Math.min(boundScale.width(), boundScale.height()) * 0.5f;
        long scaleStep = this.getScaleStep();
        // Below step 10 the radius grows linearly; for example, step 5 with a half-side of 40
        // gives 20. From step 10 on it stays at the full half-side.
        float radius = scaleStep < 10L ? minRadius * (float) scaleStep / 10f : minRadius;
        return radius;
    }

    /**
     * column and row default to 0 when their setters are not called.
     */
    public static class Builder extends Cell.Builder {
        private int column;
        private int row;

        @Override
        public NumberCell build() {
            return new NumberCell(this);
        }

        public Builder setColumn(int column) {
            this.column = column;
            return this;
        }

        public Builder setRow(int row) {
            this.row = row;
            return this;
        }
    }
}
