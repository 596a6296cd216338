package com.bradezo.gamespack.halloween_attack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import k3.EnemySprite;

import java.util.ArrayList;
import java.util.List;

/**
 * Game loop thread. Changes to the enemy list happen under the holder lock, so touches, updates
 * and drawing never see it half-changed.
 */
public class GameThread extends Thread {

    private List<EnemySprite> enemies;
    private int surfaceWidth;
    private int surfaceHeight;
    private final SurfaceHolder holder;
    private volatile boolean running = false;
    private Paint backgroundPaint;
    private long lastFrameTime;

    public void initEnemies() {
        enemies = new ArrayList<>();

        // Column 0 of the current level's row, e.g. 20 enemies on level 0 and 40 on level 20.
        final int enemiesCount = HalloweenAttackMain.levelTable[HalloweenAttackMain.currentLevel][HalloweenAttackMain.enemyCountColumn];
        for (int index = 0; index < enemiesCount; index++) {
            enemies.add(new EnemySprite(surfaceWidth, surfaceHeight, HalloweenAttackMain.tileSize));
        }
    }

    /**
     * Builds the enemies for the current level and marks the thread as running.
     */
    public void startRun() {
        // Holds the lock so a touch or frame cannot reach the list while it is being rebuilt.
        synchronized (holder) {
            initEnemies();

            lastFrameTime = System.currentTimeMillis();

            running = true;
        }
    }

    public void releaseEnemies() {
        backgroundPaint = null;

        // After this, enemies is null, so startRun must run again before the next update, draw or
        // touch.
        while (enemies.size() > 0) {
            enemies.remove(0);
        }

        enemies = null;
    }

    public void onTouch(int action, int x, int y) {
        synchronized (holder) {
            //a tap places a new sprite while steps remain
            if (HalloweenAttackMain.stepsTaken < HalloweenAttackMain.maxSteps && action == MotionEvent.ACTION_UP) {
                //tap to make enemy targets
                final EnemySprite enemy = new EnemySprite();
                // A tap sprite starts exploding at the touch point. Taps count only on ACTION_UP,
                // and at most maxSteps times per level.
                enemy.x = x;
                enemy.y = y;
                enemy.explode();

                enemy.spawnedByTap = true;

                enemies.add(enemy);
                HalloweenAttackMain.stepsTaken++;
            }
        }
    }

    /**
     * Used to signal the thread whether it should be running or not. Passing true allows the thread to run; passing false will shut it down if it's already running.
     * 
     * @param running
     *          Whether the thread is allowed to run.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Callback invoked when the surface dimensions change.
     * 
     */
    public void setSurfaceSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    public void updateEnemies() {
        // The size is read on every pass, so sprites appended during update are also updated in
        // this frame.
        for (int index = 0; index < enemies.size(); index++) {
            enemies.get(index).update(enemies);
        }
    }

    public void drawFrame(Canvas canvas) {
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(),
                backgroundPaint);

        int scoringEnemies = 0;

        for (int index = 0; index < enemies.size(); index++) {
            final EnemySprite enemy = enemies.get(index);

            if (enemy.finished) {
                // The post-decrement keeps the index on the element that shifted into this slot.
                enemies.remove(index--);
                continue;
            }

            // Only exploding or hit sprites count as scoring. They are full size and centred with
            // tileSize/2 (32 px when tileSize is 64). Small sprites are tileSize/4 wide and
            // centred with tileSize/8 (8 px).
            if (enemy.exploding || enemy.hit) {
                canvas.drawBitmap(HalloweenAttackMain.enemyBitmaps[enemy.imageIndex], (int) enemy.x - HalloweenAttackMain.tileSize / 2, (int) enemy.y - HalloweenAttackMain.tileSize / 2, HalloweenAttackMain.bitmapPaint);
                scoringEnemies++;
            } else {
                canvas.drawBitmap(HalloweenAttackMain.smallEnemyBitmaps[enemy.imageIndex], (int) enemy.x - HalloweenAttackMain.tileSize / 8, (int) enemy.y - HalloweenAttackMain.tileSize / 8, HalloweenAttackMain.bitmapPaint);
            }
        }

        //no large sprites left and no steps left: restart the level
        if (scoringEnemies == 0 && HalloweenAttackMain.stepsTaken >= HalloweenAttackMain.maxSteps) {
            HalloweenAttackMain.startLevel();
        }

        if (HalloweenAttackMain.enemiesLeft <= 0) {
            HalloweenAttackMain.nextLevel();
        }

        canvas.drawText("Enemies: " + HalloweenAttackMain.enemiesLeft + " Steps: " + HalloweenAttackMain.stepsTaken + " Level: " + HalloweenAttackMain.currentLevel, 0, HalloweenAttackMain.textBaseline - 3, HalloweenAttackMain.textPaint);
    }

    public GameThread(SurfaceHolder surfaceHolder) {
        backgroundPaint = new Paint();
        // The alpha byte is ff, so the fill fully covers the previous frame.
        backgroundPaint.setColor(0xffeeeeec);

        // get handles to some important objects
        holder = surfaceHolder;
    }

    @Override
    public void run() {
        // Loops until setRunning(false). Each pass locks, updates, draws and posts one frame.
        while (running) {
            final long now = System.currentTimeMillis();

            Canvas canvas = null;
            // Any exception in a frame is dropped and the loop goes on. The canvas is posted only
            // if it was actually locked.
            try {
                canvas = holder.lockCanvas();
                synchronized (holder) {
                    updateEnemies();
                    drawFrame(canvas);
                }
            } catch (Exception ex) {
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                try {
                    if (canvas != null && holder != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //refresh the timestamp every five seconds
            if ((int) (now - lastFrameTime) > 5000) {
                lastFrameTime = System.currentTimeMillis();
            }
        }
    }
}
