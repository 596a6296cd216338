/*
 * Draws a sprite and, when its text is non-empty, one black, non-bold line of text at its center.
 */
package com.bradezo.gamespack.math_expression;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import sprites.Sprite;

class TextLabel extends Sprite {
    private String text;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // Font size is half the sprite's height; a 60-pixel sprite gets 30-pixel text with its
        // baseline 14.4 below the center.
        final float fontSize = getHeight() * 0.5f;
        final float x = getCenterX();
        final float y = getCenterY() + getHeight() * 0.24f;
        paint.setTextSize(fontSize);
        if (!TextUtils.isEmpty(text)) {
            paint.setFakeBoldText(false);
            paint.setColor(Color.BLACK);
            canvas.drawText(text, x, y, paint);
        }
    }

    public void setText(String text) {
        this.text = text;
    }
}
