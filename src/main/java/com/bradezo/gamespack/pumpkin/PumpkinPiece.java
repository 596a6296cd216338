/*
 * Holds one movable image piece: its displayed bitmap, its current and home position, an enabled
 * flag and its owning PumpkinMain.BookType. Every rotate or scale call adds to one Matrix that
 * keeps all transforms so far. updateBitmap then redraws the untouched source bitmap through that
 * matrix and refreshes the cached width and height. The size setters turn a wanted pixel size into
 * a scale ratio against the cached size, so the cached size must match the current bitmap before
 * they are called.
 */
package com.bradezo.gamespack.pumpkin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;

public class PumpkinPiece {

    private int currentX = 0;
    private int currentY = 0;
    private boolean enabled = false;
    private Bitmap bitmap;
    /**
     * Untransformed original that updateBitmap always redraws from; the transforms live in the
     * matrix, not in the current bitmap.
     */
    private Bitmap sourceBitmap;
    /**
     * Starting position from the constructor; no method here changes it.
     */
    int homeX, homeY;
    private int bitmapHeight;
    private int bitmapWidth;
    private PumpkinMain.BookType owner;

    /**
     * Accumulates every postRotate and postScale since construction; nothing here resets it.
     */
    Matrix matrix;
    TextPaint paint;

    float scaleX, scaleY;

    Path path;
    float size = 25;

    /**
     * Adds angle degrees to the accumulated rotation; the redrawn bitmap grows to fit the rotated
     * bounds, so the cached size changes too.
     */
    public void rotate(float angle) {
        matrix.postRotate(angle);
        updateBitmap();
    }

    public void updateBitmap() {
        try {
            // After recycle the source is null, so the old bitmap and cached sizes are left as
            // they were.
            if (sourceBitmap != null) {
                bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();
            }
        }
        catch (NullPointerException ncpe)  {
            ncpe.printStackTrace();
        }
    }

    /**
     * Disables the piece and drops its bitmap, paint and path references; later updateBitmap calls
     * then do nothing.
     */
    public void recycle() {
        enabled = false;
        sourceBitmap = null;
        bitmap = null;
        paint = null;
        path = null;
        System.gc();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public PumpkinMain.BookType getOwner() {
        return owner;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getCurrentY() {
        return currentY;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Clamps each side to at least 30 px, then scales by the ratio to the cached size. For
     * example, a 100x100 piece given setSize(50, 10) scales by 0.5 and 0.3 to 50x30. The requested
     * size then overwrites whatever updateBitmap measured.
     */
    public void setSize(int width, int height) {
        if (width < 30) {
            width = 30;
        }

        if (height < 30) {
            height = 30;
        }
        setScale((float) width / (float) bitmapWidth, (float) height / (float) bitmapHeight);
        bitmapWidth = width;
        bitmapHeight = height;
    }

    /**
     * Ignores heights of 30 or less, where setSize would clamp to 30 instead; the width stays
     * unscaled.
     */
    public void setHeight(int height) {
        if (height > 30) {
            setScaleY((float) height / (float) bitmapHeight);
            bitmapHeight = height;
        }
    }


    public void applyScale() {
        matrix.postScale(scaleX, scaleY);
        updateBitmap();
    }

    /**
     * scaleY is reset to 1 so only the horizontal axis is scaled.
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        this.scaleY = 1;
        applyScale();
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        applyScale();
    }


    public void setScaleY(float scaleY) {
        this.scaleX = 1;
        this.scaleY = scaleY;
        applyScale();
    }

    public void setWidth(int width) {
        if (width > 30) {
            setScaleX((float) width / (float) bitmapWidth);
            bitmapWidth = width;
        }
    }


    void setCurrentX(int currentX) {
        this.currentX = currentX;
    }

    void setCurrentY(int currentY) {
        this.currentY = currentY;
    }

    /**
     * bitmap and point are read at once, so neither may be null; the source and displayed bitmap
     * start as the same object and the matrix starts as identity.
     */
    public PumpkinPiece(Bitmap bitmap, Point point, PumpkinMain.BookType owner) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        sourceBitmap = bitmap;
        this.bitmap = bitmap;
        currentX = point.x;
        currentY = point.y;
        homeX = currentX;
        homeY = currentY;
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = this.bitmap.getWidth();
        this.owner = owner;
        this.scaleY = 1;
        this.scaleX = 1;
        enabled = true;
        matrix = new Matrix();
    }
}
