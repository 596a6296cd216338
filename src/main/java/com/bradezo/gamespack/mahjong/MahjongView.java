/*
 * Custom view for the mahjong board. It draws a prepared board bitmap and forwards key, touch and
 * size events to the MahjongMain that hosts it. The hosting context must be that MahjongMain,
 * because init casts it. The game hands over new bitmaps through setZBuffer, which also schedules
 * a redraw. release drops the game reference and recycles the bitmap.
 */
package com.bradezo.gamespack.mahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class MahjongView extends View
{
	Paint paint;
	private int offsetX;
	private int offsetY;
	/**
	 * Off-screen board image rendered by the game. onDraw copies it to the screen and draws
	 * nothing while it is null.
	 */
	private Bitmap zBuffer;
	private MahjongMain game;

    // ---------------------------------------------------------------------------------------------
	private void init(Context context)
	{
		// Throws ClassCastException if the view is inflated in any other context.
		game = (MahjongMain) context;
		offsetY = offsetX = 0;
		paint = new Paint();
	}

    // ---------------------------------------------------------------------------------------------
	public void release()
	{
		// Assumes setZBuffer has already supplied a bitmap. Afterwards the view draws nothing, and
		// any forwarded event would hit the nulled game.
		paint = null;
		game = null;
		zBuffer.recycle();
		zBuffer = null;
	}

	public MahjongView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	// ---------------------------------------------------------------------------------------------
	public MahjongView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (zBuffer != null)
		{
			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();
			// When the sizes match, the bitmap is copied as is. Otherwise the view-sized window
			// starting at offsetX and offsetY is cropped out; those offsets stay 0 here, so the
			// top-left part is shown.
			if (viewWidth == zBuffer.getWidth() && viewHeight == zBuffer.getHeight())
				canvas.drawBitmap(zBuffer, 0, 0, paint);
			else canvas.drawBitmap(zBuffer, new Rect(offsetX, offsetY, offsetX+viewWidth, offsetY+viewHeight),
					new Rect(0, 0, viewWidth, viewHeight), paint);
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return game.handleKeyDown(keyCode, event);
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return game.handleKeyUp(keyCode, event);
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Lets the game rebuild its board for the new view size.
		game.resizeBoard(w, h);
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the initial press is forwarded, as integer pixel coordinates. Returning true keeps
		// the view receiving the rest of the gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			game.onBoardTouch((int) event.getX(), (int) event.getY());
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	void setZBuffer(Bitmap zBuffer)
	{
		this.zBuffer = zBuffer;
		// Requests a redraw, so the new bitmap appears on the next frame.
		invalidate();
	}
}
