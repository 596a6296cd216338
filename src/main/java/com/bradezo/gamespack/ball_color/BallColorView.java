/*
 * Hosts the game surface and keeps the game thread in a static field, so BallColorMain's static
 * calls reach whichever thread is current. A new thread is made for each created surface, started
 * once the surface size is known, and joined when the surface is destroyed.
 */
package com.bradezo.gamespack.ball_color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BallColorView extends SurfaceView implements SurfaceHolder.Callback {
    private static BallColorThread gameThread;

    public static void releaseGame() {
        if (gameThread != null) {
            gameThread.releaseResources();
            gameThread = null;
        }
    }

    public static void startGame() {
        if (gameThread != null) {
            gameThread.startRound();
        }
    }

    /**
     * Sleeps one second on the caller, then clears running and interrupts the thread.
     */
    public static void stopGame() {
        try {
            Thread.sleep(1000);
            if (gameThread != null) {
                gameThread.setRunning(false);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (gameThread != null) {
            gameThread.interrupt();
        }
    }


    public BallColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        try {
            // Only a thread not yet started is configured and started, so later size changes leave
            // a running round alone.
            if ((gameThread != null) && (gameThread.getState() == Thread.State.NEW)) {
                gameThread.setSize(width, height);
                // startRound comes before start because it sets running; otherwise run's loop
                // would exit on its first check.
                gameThread.startRound();
                gameThread.start();
            }
        } catch (IllegalThreadStateException | NullPointerException e) {
            // do nothing.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        gameThread = new BallColorThread(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (gameThread != null) {
                gameThread.setRunning(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Waits for the draw loop to finish so it stops using the surface before destruction
            // completes; if no thread exists, the resulting exception is printed.
            gameThread.join();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
    }
}
