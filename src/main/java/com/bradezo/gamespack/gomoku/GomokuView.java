package com.bradezo.gamespack.gomoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import f3.GameSettings;

public class GomokuView extends View {
    public static final ThreadLocal contextHolder = new ThreadLocal();
    public static int rows = 10;
    public static int columns = 7;
    Paint paint;
    int downX;
    int downY;
    Drawable background;
    boolean handlingTouch = false;

    public GomokuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setFocusable(true);
        super.setFocusableInTouchMode(true);
        paint = new Paint();
        background = context.getResources().getDrawable(GameSettings.boardBackground);
        setContext(context);
    }

    public void setContext(final Context context) {
        contextHolder.set(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            background.draw(canvas);

            for (int r = 0; r < columns + 1; r++) {
                canvas.drawLine(r * GomokuMain.cellWidth, 0, r * GomokuMain.cellWidth,
                        rows * GomokuMain.cellHeight, GomokuMain.gridPaint);
                canvas.drawLine(r * GomokuMain.cellWidth + 1, 0,
                        r * GomokuMain.cellWidth + 1, rows * GomokuMain.cellHeight,
                        GomokuMain.gridShadowPaint);
            }
            for (int r = 0; r < rows + 1; r++) {
                canvas.drawLine(0, r * GomokuMain.cellHeight, this.getWidth(),
                        r * GomokuMain.cellHeight, GomokuMain.gridPaint);
                canvas.drawLine(0, r * GomokuMain.cellHeight + 1, this.getWidth(),
                        r * GomokuMain.cellHeight + 1, GomokuMain.gridShadowPaint);
            }

            canvas.drawLine((GomokuBoard.moveX - 1) * GomokuMain.cellWidth,
                    GomokuBoard.moveY * GomokuMain.cellHeight + 1,
                    GomokuBoard.moveX * GomokuMain.cellWidth,
                    GomokuBoard.moveY * GomokuMain.cellHeight + 1,
                    GomokuMain.highlightPaint);
            canvas.drawLine(GomokuBoard.moveX * GomokuMain.cellWidth + 1,
                    (GomokuBoard.moveY - 1) * GomokuMain.cellHeight,
                    GomokuBoard.moveX * GomokuMain.cellWidth + 1,
                    GomokuBoard.moveY * GomokuMain.cellHeight,
                    GomokuMain.highlightPaint);
            canvas.drawLine((GomokuBoard.moveX - 1) * GomokuMain.cellWidth,
                    (GomokuBoard.moveY - 1) * GomokuMain.cellHeight + 1,
                    GomokuBoard.moveX * GomokuMain.cellWidth,
                    (GomokuBoard.moveY - 1) * GomokuMain.cellHeight + 1,
                    GomokuMain.highlightPaint);
            canvas.drawLine((GomokuBoard.moveX - 1) * GomokuMain.cellWidth + 1,
                    (GomokuBoard.moveY - 1) * GomokuMain.cellHeight,
                    ((GomokuBoard.moveX - 1) * GomokuMain.cellWidth + 1),
                    GomokuBoard.moveY * GomokuMain.cellHeight,
                    GomokuMain.highlightPaint);

            for (int r = 1; r < (columns + 1); r++) {
                for (int c = 1; c < (rows + 1); c++) {
                    if (GomokuBoard.cells[r][c][0] == '\u0001') {
                        canvas.drawBitmap(GomokuMain.player1Bitmap,
                                (r - 1) * GomokuMain.cellWidth,
                                (c - 1) * GomokuMain.cellHeight, null);
                    }
                    if (GomokuBoard.cells[r][c][0] == '\u0002') {
                        canvas.drawBitmap(GomokuMain.player2Bitmap,
                                (r - 1) * GomokuMain.cellWidth,
                                (c - 1) * GomokuMain.cellHeight, null);
                    }
                }
            }

            if (GomokuBoard.gameOver == 1) {
                paint.setColor(Color.RED);
                paint.setStrokeWidth(10);
                canvas.drawLine((GomokuBoard.winLine[0][0] - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2f,
                        (GomokuBoard.winLine[0][1] - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2f,
                        (GomokuBoard.winLine[1][0] - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2f,
                        (GomokuBoard.winLine[1][1] - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2f,
                        paint);
                canvas.drawLine((GomokuBoard.winLine[1][0] - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2f,
                        (GomokuBoard.winLine[1][1] - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2f,
                        (GomokuBoard.winLine[2][0] - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2f,
                        (GomokuBoard.winLine[2][1] - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2f,
                        paint);
                canvas.drawLine((GomokuBoard.winLine[2][0] - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2f,
                        (GomokuBoard.winLine[2][1] - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2f,
                        (GomokuBoard.winLine[3][0] - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2f,
                        (GomokuBoard.winLine[3][1] - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2f,
                        paint);
                canvas.drawLine((GomokuBoard.winLine[3][0] - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2f,
                        (GomokuBoard.winLine[3][1] - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2f,
                        (GomokuBoard.winLine[4][0] - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2f,
                        (GomokuBoard.winLine[4][1] - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2f,
                        paint);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int evX = (int) ev.getX();
        final int evY = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = evX;
                downY = evY;
                break;
            case MotionEvent.ACTION_UP:
                if ((!handlingTouch) &&
                        GomokuBoard.gameOver != 1) {
                    handlingTouch = true;
                    GomokuBoard.handleTap(evX, evY);
                    handlingTouch = false;
                }
                break;
        }
        this.invalidate();
        return true;
    }

    public void release() {
        paint = null;
        if (contextHolder.get() == getContext()) {
            contextHolder.remove();
        }
    }
}
