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
        innerBounds.set(innerBounds.left + d, innerBounds.top + d, innerBounds.right - d, innerBounds.bottom - d);
        return innerBounds;
    }

    @Override
    public void draw(Canvas b, Paint p) {
        super.draw(b,p);
        float cr = getSize()*0.08f;
        b.drawRoundRect(getInnerBounds(), cr,cr,p);
        p.setTextSize(getSize()*0.4f);
        p.setColor(Color.BLACK);
        b.drawText(String.valueOf(getValue()), 0+ getCenterX(), getCenterY()+ getHeight() *0.14f, p);
    }

    public static class Builder extends Cell.Builder {

        @Override
        public Cell build() {
            return new RoundedTile(this);
        }
    }
}
