/*
 * Owns the ball list and the draw loop for one game surface. BallColorView creates it, gives it
 * the surface size, calls startRound and then starts it; run then moves and draws every ball under
 * the holder lock until running is cleared. Each round, createBalls builds the balls and tallies
 * their colours into BallColorMain.ballColorCounts, and markMaxColors turns those tallies into the
 * flags that button clicks check.
 */
package com.bradezo.gamespack.ball_color;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import b3.DisplayHelper;

import g3.Ball;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import f3.GameSettings;

public class BallColorThread extends Thread {
    private final SurfaceHolder holder;
    /**
     * Reset by startRound and refreshed in run whenever more than 5000 ms have passed since it was
     * set.
     */
    private long lastTickTime;
    private volatile boolean running = false;
    private int areaWidth;
    private int areaHeight;
    private List<Ball> balls;
    private Paint backgroundPaint;

    /**
     * First pass finds the highest tally, second flags every colour equal to it: tallies {3, 5, 5,
     * 2} give max 5 and flags {false, true, true, false}. If every tally is zero, all colours are
     * flagged.
     */
    private void markMaxColors() {
        int maxCount = 0;
        for (int i = 0; i < GameSettings.ballDrawables.size(); i++) {
            if (BallColorMain.ballColorCounts[i] > maxCount) {
                maxCount = BallColorMain.ballColorCounts[i];
            }
        }
        for (int i = 0; i < GameSettings.ballDrawables.size(); i++) {
            BallColorMain.maxColorFlags[i] = BallColorMain.ballColorCounts[i] == maxCount;
        }
    }

    /**
     * The ball count is read straight from levelConfig; tallies are zeroed first so they match
     * only the new balls, and clearing resetting lets drawFrame draw again.
     */
    public void createBalls() {
        balls = new ArrayList<>();
        BallColorMain.resetting = false;
        Arrays.fill(BallColorMain.ballColorCounts, 0);  // a new surface starts a new round
        for (int i = 0; i < BallColorMain.levelConfig[BallColorMain.currentLevel][BallColorMain.indexBalls]; i++) {
            balls.add(new Ball(areaWidth, areaHeight, BallColorMain.ballSize / 6));
            BallColorMain.ballColorCounts[balls.get(balls.size() - 1).colorIndex]++;
        }
    }


    public void startRound() {
        // Holding the holder lock keeps run from updating or drawing the list while it is rebuilt
        // and the flags recomputed.
        synchronized (holder) {
            createBalls();
            markMaxColors();

            lastTickTime = System.currentTimeMillis();
            running = true;
        }
    }

    /**
     * Leaves balls null; BallColorView.releaseGame drops its thread reference right after.
     */
    public void releaseResources() {
        backgroundPaint = null;
        while (!balls.isEmpty()) {
            balls.remove(0);
        }
        balls = null;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    public void setSize(int width, int height) {
        areaWidth = width;
        // The ball area excludes the button row's height, e.g. 1920 - 135 = 1785.
        areaHeight = height - BallColorMain.buttonSize;
    }


    public void updateBalls() {
        for (int i = 0; i < balls.size(); i++) {
            // Each ball moves with the whole list passed in.
            balls.get(i).move(balls);
        }
    }


    public void drawFrame(Canvas canvas) {
        // Clears the frame to the background colour before drawing.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        for (int i = 0; i < balls.size(); i++) {
            if (BallColorMain.resetting) { // wait for button order and color to finish updating
                balls.remove(balls.get(i));
            } else {
                Ball ball = balls.get(i);

                // Drawn ballSize / 8 up and left so the quarter-size bitmap is centred on the
                // ball's position.
                canvas.drawBitmap(BallColorMain.ballBitmaps[ball.colorIndex], ((int) ball.x) - BallColorMain.ballSize / 8,
                        ((int) ball.y) - BallColorMain.ballSize / 8, BallColorMain.ballPaint);
            }
        }

        if (BallColorMain.won) {
            // Centred on the full display size, not the canvas.
            int x = (DisplayHelper.getDisplayMetrics().widthPixels - GameSettings.winBitmap.getWidth()) / 2;
            int y = (DisplayHelper.getDisplayMetrics().heightPixels - GameSettings.winBitmap.getHeight()) / 2;
            canvas.drawBitmap(GameSettings.winBitmap, x, y, null);
        }

        if(BallColorMain.lost) {
            int x = (DisplayHelper.getDisplayMetrics().widthPixels - GameSettings.loseBitmap.getWidth()) / 2;
            int y = (DisplayHelper.getDisplayMetrics().heightPixels - GameSettings.loseBitmap.getHeight()) / 2;
            canvas.drawBitmap(GameSettings.loseBitmap, x, y, null);
        }
    }

    public BallColorThread(SurfaceHolder surfaceHolder) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xffeeeeec);

        holder = surfaceHolder;
    }

    @Override
    public void run() {
        while (running) {
            long now = System.currentTimeMillis(); // used for timing tick
            Canvas canvas = null;
            try {
                // When the surface is unavailable, lockCanvas returns null; drawFrame then throws,
                // the exception is ignored, and the loop tries again.
                canvas = holder.lockCanvas();
                synchronized (holder) {
                    // update game state
                    updateBalls();

                    // render state to the screen draws the canvas on the panel
                    drawFrame(canvas);
                }
            } catch (Exception ignored) {
            } finally {
                // in case of an exception the surface is not left in
                // an inconsistent state
                try {
                    if (canvas != null && holder != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            long elapsed = now - lastTickTime;
            // Refreshes the timestamp once more than five seconds have passed.
            if ((int) elapsed > 5000) {
                lastTickTime = System.currentTimeMillis();
            }
        }
    }
}
