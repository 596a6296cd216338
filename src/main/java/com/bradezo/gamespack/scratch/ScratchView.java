package com.bradezo.gamespack.scratch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import util.MeshHelper;

import f3.GameSettings;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * View that shows a picture under a scratchable overlay.
 */

public class ScratchView extends View {
    /**
     * Filled by setContext; readable only on the thread that set it.
     */
    public static final ThreadLocal contextRef = new ThreadLocal();
    static ViewGroup.LayoutParams hostLayoutParams;
    static Xfermode clearMode;
    /**
     * Play area size, also used by ScratchMain.captureBitmap when saving.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * Recreated on every size change; ScratchMain changes its stroke width in place.
     */
    public static Paint scratchPaint;
    private static Path scratchPath;
    /**
     * A 4x5 row-major matrix with rows for output red, green, blue and alpha. Each row holds
     * weights for the input R, G, B and A, then an offset. With these weights, pure red (255,0,0)
     * becomes 76.5 in every channel.
     */
    float[] colorMatrix = {                 /* Channel */
            0.3f, 0.59f, .11f, 0, 0,        /* red */
            0.3f, 0.59f, .11f, 0, 0,        /* green */
            0.3f, 0.59f, .11f, 0, 0,        /* blue */
            0, 0, 0, 1, 0,                  /* alpha */
    };
    Bitmap scratchBitmap;
    Bitmap pictureBitmap;
    Bitmap processedBitmap;
    Bitmap filteredBitmap;
    Paint bitmapPaint = new Paint();
    Paint filterPaint = new Paint();
    MotionEvent lastEvent;
    Random random;
    /**
     * Every bitmap this view allocates is added here so loadPictures can recycle them all in one
     * pass.
     */
    LinkedList bitmapPool;

    ColorFilter colorFilter;

    Canvas filterCanvas;
    private Canvas scratchCanvas;
    private float lastX;
    private float lastY;
    private boolean needsRedraw;

    /**
     * Computes the play area size and sets up the transparent scratch Paint.
     */
    public static void initScratchPaint() {
        View hostView = (View) ScratchMain.hostViewRef.get();
        hostLayoutParams = hostView.getLayoutParams();
        viewHeight = ScratchMain.displayMetrics.heightPixels - hostLayoutParams.height - ScratchMain.adHeight;

        viewWidth = ScratchMain.displayMetrics.widthPixels;

        // Create a Path object that will follow the user's finger.
        scratchPath = new Path();
        // Stroke that replaces overlay pixels with transparency.
        scratchPaint = new Paint();
        scratchPaint.setStyle(Paint.Style.STROKE);
        // SRC copies the transparent source over the destination instead of blending with it. That
        // is what punches holes in the overlay; normal blending of a transparent colour would
        // leave no mark.
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        scratchPaint.setXfermode(clearMode);
        scratchPaint.setStrokeWidth(ScratchMain.strokeWidth);
        scratchPaint.setStrokeCap(Paint.Cap.ROUND);
        scratchPaint.setColor(Color.TRANSPARENT);
    }

    /*
     * Extends the path with a smoothed segment once the finger has moved far enough.
     */
    private void extendPath(float x, float y) {
        if (scratchPath != null) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);

            if (dx >= 4 || dy >= 4) {
                scratchPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        }
    }

    /**
     * Reset discards any stroke not yet committed.
     */
    private void startPath(float x, float y) {
        if (scratchPath != null) {
            scratchPath.reset();
            scratchPath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }
    }


    /**
     * The closing lineTo reaches the last accepted point, not the exact lift-off point. A null
     * scratchCanvas throws here, and onTouchEvent catches it.
     */
    private void finishPath() {
        if (scratchPath != null && scratchPaint != null) {
            // Commit the path to our offscreen
            scratchPath.lineTo(lastX, lastY);
            scratchCanvas.drawPath(scratchPath, scratchPaint);
            // kill this so we don't double draw
            scratchPath.reset();
        }
    }

    /**
     * Each random weight is in [0,1) and shared by all three output rows. Weights summing above 1,
     * such as 0.9 + 0.8 + 0.7, clip white input to 255.
     */
    public Bitmap makeGrayscale(Bitmap originalBitmap) {

        filteredBitmap = Bitmap.createBitmap(
                originalBitmap.getWidth(),
                originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        // push onto pool for recycling later
        this.bitmapPool.add(filteredBitmap);

        // Random channel weights
        if (ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_COLOR) {
            this.colorMatrix[0] = this.colorMatrix[5] = this.colorMatrix[10] = random.nextFloat();
            this.colorMatrix[1] = this.colorMatrix[6] = this.colorMatrix[11] = random.nextFloat();
            this.colorMatrix[2] = this.colorMatrix[7] = this.colorMatrix[12] = random.nextFloat();
        } else {
            // Grayscale.  NTSC colorspace weights...
            this.colorMatrix[0] = this.colorMatrix[5] = this.colorMatrix[10] = .3f;
            this.colorMatrix[1] = this.colorMatrix[6] = this.colorMatrix[11] = .59f;
            this.colorMatrix[2] = this.colorMatrix[7] = this.colorMatrix[12] = .11f;
        }
        this.colorFilter = new ColorMatrixColorFilter(this.colorMatrix);
        this.filterPaint.setColorFilter(this.colorFilter);
        this.filterCanvas = new Canvas(this.filteredBitmap);
        this.filterCanvas.drawBitmap(originalBitmap, 0, 0, this.filterPaint);

        return this.filteredBitmap;
    }

    /**
     * Used for saving. No mesh warp is applied here, so the file shows the unwarped picture.
     */
    public void drawPicture(Canvas canvas) {
        Bitmap activeBitmap;
        if (ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_HIDE) {
            canvas.drawBitmap(this.pictureBitmap, 0, 0, null);
            activeBitmap = this.scratchBitmap;
        } else {
            canvas.drawBitmap(this.pictureBitmap, 0, 0, null);
            activeBitmap = this.processedBitmap;
        }

        // Now paint the overlay atop the picture
        canvas.drawBitmap(activeBitmap, 0, 0, null);
    }

    /**
     * Recycles every pooled bitmap, then rebuilds them for the current pictureMode. It needs
     * viewWidth and viewHeight above zero and a non-empty GameSettings.imageIds. If both attempts
     * fail, pictureBitmap stays null, and the next onDraw tries again.
     */
    public void loadPictures() {
        Context context = getContext();

        //Delete active bitmaps

        while (!bitmapPool.isEmpty()) {
            ((Bitmap) bitmapPool.removeLast()).recycle();
        }

        if (pictureBitmap != null) {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
        if (processedBitmap != null) {
            processedBitmap.recycle();
            processedBitmap = null;
        }
        if (scratchBitmap != null) {
            scratchBitmap.recycle();
            scratchBitmap = null;
        }

        scratchCanvas = null;

        System.gc();

        // Create a scratch-pad bitmap.
        try {
            // Initialize the scratchBitmap
            scratchBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

            // push onto pool for recycling later
            this.bitmapPool.add(this.scratchBitmap);

            // Here the scratches land on the filtered copy, uncovering the unfiltered picture
            // drawn beneath it.
            if (ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_GRAY || ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_COLOR) {


                //  Get the image
                Resources resources = context.getResources();
                List pictureIds = GameSettings.imageIds;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, (Integer) pictureIds.get(random.nextInt(pictureIds.size())));

                // Get bitmap scaled to play area
                pictureBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);

                // push onto pool for recycling later
                this.bitmapPool.add(this.pictureBitmap);


                // Filtered copy of the picture
                Bitmap grayscaleBitmap = makeGrayscale(this.pictureBitmap);

                // Scratchable copy of the filtered picture
                processedBitmap = Bitmap.createScaledBitmap(grayscaleBitmap, viewWidth, viewHeight, false);
                // push onto pool for recycling later
                this.bitmapPool.add(this.processedBitmap);

                //De-allocates the temporary bitmaps
                bitmap.recycle();
                grayscaleBitmap.recycle();


                // make scratching canvas with revealed picture
                scratchCanvas = new Canvas(processedBitmap);

                // fill the unused overlay with light blue
                scratchBitmap.eraseColor(0xff8888ff);
            } else {
                // Draw an opaque layer by default
                scratchBitmap.eraseColor(0xff000000 | random.nextInt());
                // make scratching canvas with revealed picture

                scratchCanvas = new Canvas(scratchBitmap);

                // Pick a random picture

                Resources resources = context.getResources();
                List pictureIds = GameSettings.imageIds;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, (Integer) pictureIds.get(random.nextInt(pictureIds.size())));
                // Get bitmap scaled to play area
                pictureBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);

                this.bitmapPool.add(this.pictureBitmap);

                bitmap.recycle();


            }

            // Initialize for warp as needed

            MeshHelper.prepareBitmap(pictureBitmap);
            // The app fails if this isn't reset
            scratchPath.reset();
            //Refresh screen
            invalidate();

        } catch (Exception | OutOfMemoryError ex) {
            // Try again if anything went wrong with the first attempt
            try {

                // Call garbage collection
                System.gc();

                // Initialize the scratchBitmap
                scratchBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

                // push onto pool for recycling later
                this.bitmapPool.add(this.scratchBitmap);

                if (ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_GRAY || ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_COLOR) {


                    //  Get the image
                    Resources resources = context.getResources();
                    List pictureIds = GameSettings.imageIds;
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, (Integer) pictureIds.get(random.nextInt(pictureIds.size())));
                    // Get bitmap scaled to play area
                    pictureBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);

                    // push onto pool for recycling later
                    this.bitmapPool.add(this.pictureBitmap);

                    // Filtered copy of the picture
                    Bitmap grayscaleBitmap = makeGrayscale(this.pictureBitmap);

                    // Scratchable copy of the filtered picture
                    processedBitmap = Bitmap.createScaledBitmap(grayscaleBitmap, viewWidth, viewHeight, false);

                    // push onto pool for recycling later
                    this.bitmapPool.add(this.processedBitmap);


                    //De-allocates the temporary bitmaps
                    bitmap.recycle();
                    grayscaleBitmap.recycle();
                    // make scratching canvas with revealed picture
                    scratchCanvas = new Canvas(processedBitmap);

                    // fill the unused overlay with light blue
                    scratchBitmap.eraseColor(0xff8888ff);
                } else {
                    // Draw an opaque layer by default
                    scratchBitmap.eraseColor(0xff000000 | random.nextInt());
                    // make scratching canvas with revealed picture
                    scratchCanvas = new Canvas(scratchBitmap);


                    Resources resources = context.getResources();
                    List pictureIds = GameSettings.imageIds;
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, (Integer) pictureIds.get(random.nextInt(pictureIds.size())));
                    // Get bitmap scaled to play area
                    pictureBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);

                    this.bitmapPool.add(this.pictureBitmap);

                    bitmap.recycle();
                }

                // Initialize for warp as needed

                MeshHelper.prepareBitmap(pictureBitmap);
                // The app fails if this isn't reset
                scratchPath.reset();
                //Refresh screen
                invalidate();


            } catch (Exception ex1) {
                // Second attempt failed; give up silently
            }
        }
    }

    /**
     * Sizes come from the display metrics, not from w and h. Every size change resets the mode to
     * HIDE with a new picture.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // Set up the play area size and the scratch Paint.
            initScratchPaint();

            // Initialize the scratchBitmap
            scratchBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);


            // push onto pool for recycling later
            this.bitmapPool.add(this.scratchBitmap);

            scratchCanvas = new Canvas(scratchBitmap);


            // Must be set before loadPictures, which branches on it.
            ScratchMain.pictureMode = ScratchMain.PictureMode.PICTURE_HIDE;

            //select the picture
            loadPictures();
        } catch (NullPointerException ex) {
            //the program must keep on running;
            Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
        }


    }

    /**
     * Always returns true so that MOVE and UP events keep arriving after DOWN. Secondary-pointer
     * actions match no case and are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Feed touches to the mesh warp
            this.lastEvent = MotionEvent.obtain(event);
            MeshHelper.applyTouch(event);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startPath(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendPath(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    finishPath();
                    // Makes the next onDraw release the warp.
                    needsRedraw = true;
                    break;
            }
        } catch (NullPointerException nex) {
        }
        invalidate();
        return true;
    }


    public void setContext(Context context) {

        contextRef.set(context);
    }

    /**
     * The live path is drawn onto the offscreen bitmap every frame, so a stroke shows before the
     * finger lifts.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        try {
            if (this.pictureBitmap == null) {
                loadPictures();
            } else {
                if (ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_HIDE) {
                    // The warp matrix applies to the mesh, the path preview and the overlay alike.
                    canvas.concat(MeshHelper.currentMatrix());

                    // Draw picture with warping on finger press as background
                    canvas.drawBitmapMesh(pictureBitmap, 20, 20,
                            MeshHelper.meshVertices, 0, null, 0, null);

                    // Now make the scratch changes permanent on the overlay
                    scratchCanvas.drawPath(scratchPath, scratchPaint);

                    // Now paint the overlay atop the warped picture
                    canvas.drawBitmap(scratchBitmap, 0, 0, bitmapPaint);
                    if (needsRedraw) {
                        // Touch finished; release the warp
                        lastEvent.setLocation(0, 0);
                        MeshHelper.applyTouch(lastEvent);
                        needsRedraw = false;
                        // Draws once more so the released mesh is shown.
                        invalidate();
                    }
                } else {
                    canvas.drawBitmap(pictureBitmap, 0, 0, bitmapPaint);

                    // Now make the scratch changes permanent on the filtered picture
                    scratchCanvas.drawPath(scratchPath, scratchPaint);

                    // Now paint the filtered picture atop the picture
                    canvas.drawBitmap(processedBitmap, 0, 0, bitmapPaint);

                }
            }
        } catch (NullPointerException ex) {
            Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
        } catch (RuntimeException ex) {
            System.gc();
            loadPictures();
        }
    }

    /**
     * The pool and the random source are created here so they exist before the first
     * onSizeChanged.
     */
    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);

        random = new Random();
        bitmapPool = new LinkedList();

    }
}
