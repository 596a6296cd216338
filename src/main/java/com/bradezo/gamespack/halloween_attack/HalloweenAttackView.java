package com.bradezo.gamespack.halloween_attack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class HalloweenAttackView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * One static thread is shared, so the static methods act on whichever view's surface was
     * created last.
     */
    private static GameThread gameThread;

    public static void stopGame() {
        if (gameThread != null) {
            gameThread.releaseEnemies();
            gameThread = null;
        }
    }

    public static void startGame() {
        // Needs gameThread to be non-null and never started. A second start throws
        // IllegalThreadStateException.
        gameThread.startRun();
        gameThread.start();
    }

    public static void haltThread() {
        try {
            // Blocks the caller for one second before clearing running. The interrupt follows
            // whether or not the sleep finished.
            Thread.sleep(1000);

            if (gameThread != null) {
                gameThread.setRunning(false);
            }
        } catch (InterruptedException iEx) {
            iEx.printStackTrace();
        }

        if (gameThread != null) {
            gameThread.interrupt();
        }
    }

    public HalloweenAttackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // register our interest in hearing about changes to our surface
        final SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // make sure we get key events
        setFocusable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // Touches are ignored until a surface is created, and again after stopGame.
        if (gameThread != null) {
            gameThread.onTouch(event.getAction(), x, y);
        }

        // Returning true for ACTION_DOWN is what lets the later ACTION_UP arrive.
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        try {
            // Only a thread that has never started is sized and started, so later size changes are
            // not applied.
            if (gameThread.getState() == Thread.State.NEW) {
                // The playing area excludes the banner ad's height.
                gameThread.setSurfaceSize(width, height - HalloweenAttackMain.adHeight);
                gameThread.startRun();
                gameThread.start();
            }
        } catch (IllegalThreadStateException ex) {
            //exception deliberately swallowed, crash prevention
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // create the game loop thread
        gameThread = new GameThread(holder);
    }

    /**
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched. WARNING: after this method returns, the Surface/Canvas must
     * never be touched again!
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        try {
            if (gameThread != null) {
                gameThread.setRunning(false);
            }

            boolean retry = true;

            // join is retried until it returns without an interrupt, so the thread has ended
            // before the surface goes away.
            while (retry) {
                try {
                    gameThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
