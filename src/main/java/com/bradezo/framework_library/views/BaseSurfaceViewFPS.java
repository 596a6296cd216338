package com.bradezo.framework_library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView drawn by its own thread at a fixed frame rate. Subclasses set up their game in onInit(),
 * once the view's size is known, and draw each frame into canvas with paint in drawFrame().
 */
public abstract class BaseSurfaceViewFPS extends SurfaceView implements SurfaceHolder.Callback {
    private static final int FPS = 30;

    protected Canvas canvas;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int viewWidth;
    protected int viewHeight;

    private Thread thread;
    private volatile boolean running;
    private boolean initialized;

    public BaseSurfaceViewFPS(Context context) {
        super(context);
        init();
    }

    public BaseSurfaceViewFPS(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSurfaceViewFPS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        getHolder().addCallback(this);
    }

    // Sets up the game; called once the view's size is known.
    protected void onInit() {
    }

    // Moves the game on by one frame.
    protected void update() {
    }

    // Draws one frame into canvas.
    public void drawFrame() {
    }

    // Frees what the game holds.
    protected void onRelease() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (!initialized) {
            initialized = true;
            onInit();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        });
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        pause();
    }

    private void loop() {
        while (running) {
            long start = System.currentTimeMillis();
            Canvas c = getHolder().lockCanvas();
            if (c != null) {
                try {
                    canvas = c;
                    canvas.drawColor(Color.WHITE);
                    update();
                    drawFrame();
                } finally {
                    getHolder().unlockCanvasAndPost(c);
                }
            }
            long wait = 1000 / FPS - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    // Stops drawing until the surface is created again.
    public void pause() {
        running = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    // Stops drawing and frees the game.
    public void destroy() {
        pause();
        onRelease();
    }
}
