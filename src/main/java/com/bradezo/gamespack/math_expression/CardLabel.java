/*
 * Draws a sprite with a translucent rounded panel over it and up to four text lines, each sized as
 * a fraction of that panel. On every draw the panel rectangle is recomputed from the sprite's
 * current position and size, so moving or resizing the sprite is picked up. Each line is drawn
 * only when its text, set through the four setters, is non-empty. Text is drawn at the sprite's
 * center x, so horizontal centering relies on the paint's text alignment, which this class does
 * not set.
 */
package com.bradezo.gamespack.math_expression;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import sprites.Sprite;

class CardLabel extends Sprite {
    private String line1;
    private String line2;
    private String line3;
    private final RectF bounds = new RectF();
    private String line4;

    /**
     * The panel is half the sprite's width, centered on its center x, and 0.3 of its height tall,
     * starting 0.15 of the height below the top; e.g. center x 100, top 0, width 200, height 100
     * gives left 50, top 15, right 150, bottom 45.
     */
    private void updateBounds() {
        bounds.left = getCenterX() - getWidth() * 0.25f;
        bounds.top = getTop() + getHeight() * 0.3f  - getHeight() * 0.15f;
        bounds.right = bounds.left + getWidth() * 0.5f;
        bounds.bottom = bounds.top + getHeight() * 0.3f;
    }

    public void setText1(String line1) {
        this.line1 = line1;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // Recomputed after the sprite itself is drawn, so the panel follows the sprite's geometry
        // for this frame.
        updateBounds();

        paint.setColor(Color.parseColor("#bbeeeeee"));
        canvas.drawRoundRect(bounds, bounds.width() * 0.1f, bounds.height() * 0.1f, paint);

        // Font sizes scale with panel height; a 30-pixel panel gives 4.8, 3.6, 3.0 and 4.5.
        final float fontSize1 = bounds.height() * 0.16f;
        final float fontSize2 = bounds.height() * 0.12f;
        final float fontSize3 = bounds.height() * 0.10f;
        final float fontSize4 = bounds.height() * 0.15f;

        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize1);
        final float textX = getCenterX();
        final float text1Y = bounds.top + bounds.height() * 0.28f;
        if(!TextUtils.isEmpty(line1)) {
            canvas.drawText(line1, textX, text1Y, paint);
        }

        paint.setTextSize(fontSize2);
        final float text2Y = bounds.top + bounds.height() * 0.6f;
        if(!TextUtils.isEmpty(line2)) {
            canvas.drawText(line2, textX, text2Y, paint);
        }

        paint.setTextSize(fontSize3);
        final float text3Y = bounds.top + bounds.height() * 0.8f;
        if(!TextUtils.isEmpty(line3)) {
            canvas.drawText(line3, textX, text3Y, paint);
        }

        paint.setTextSize(fontSize4);
        final float text4Y = getCenterY() + getHeight() * 0.24f;
        if(!TextUtils.isEmpty(line4)) {
            canvas.drawText(line4, textX, text4Y, paint);
        }
    }

    public void setText3(String line3) {
        this.line3 = line3;
    }

    public void setText2(String line2) {
        this.line2 = line2;
    }

    public void setText4(String line4) {
        this.line4 = line4;
    }
}
