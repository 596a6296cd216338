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

    private void drawNumber(Canvas b, Paint p) {
        if (numberVisible) {
            p.setTextSize(getSize() * 0.8f);
            p.setColor(Color.WHITE);
            b.drawText(String.valueOf(getValue()), 0 + getCenterX(), getBottom() - getHeight() * 0.30f, p);
        }
    }

    public void setNumberVisible(boolean numberVisible) {
        this.numberVisible = numberVisible;
    }

    @Override
    public void draw(Canvas b, Paint p) {
        super.draw(b, p);
        p.setColor(0xFFF2DA11);
        if (highlighted) {
            p.setColor(Color.RED);
        }
        b.drawCircle(getCenterX(), getCenterY(), getSize() * 0.5f, p);
        drawNumber(b, p);
    }



    public abstract static class Builder extends Cell.Builder{


    }
}
