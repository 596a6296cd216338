/*
 * View for the three-of-a-kind memory game. It draws the header and tile grid from MatchMain's
 * static state and turns taps into up to three picks. When a third distinct tile is turned, tries
 * goes up and matched is set if all three show the same face. A one-second Timer then posts to
 * TileHandler, which runs resolvePicks: a matched triple is removed, otherwise the three are
 * turned back. Tapping another face-down tile while three are showing resolves them at once. The
 * picks and the matched flag are static and shared by the view and the handler.
 */
package com.bradezo.gamespack.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MatchView extends View
{
	/**
	 * Guards the timer thread's send and the handler's resolution so they do not run at the same
	 * time.
	 */
	private static final Object lock = new Object();
	private static final ThreadLocal contextHolder = new ThreadLocal();
	/**
	 * Set once three picks share a face id. resolvePicks consumes it and clears it.
	 */
	static boolean matched = false;
	// picks are stored as (row << 8) + column, -1 when empty
	private static int firstPick = -1;
	private static int secondPick = -1;
	private static int thirdPick = -1;
	/**
	 * Single pending delayed resolution. Scheduling a new one cancels the previous timer.
	 */
	TimerTask hideTask;
	Timer hideTimer;

    // ---------------------------------------------------------------------------------------------
	private TileHandler handler;

    // ---------------------------------------------------------------------------------------------
	private void drawTile(Canvas canvas, int col, int row)
	{
		// Cell origin in pixels, not yet shifted down by the header.
		int tileClientX = col * MatchMain.tileWidth;
		int tileClientY = row * MatchMain.tileHeight;

		try
		{
			switch (MatchMain.tileStates[row][col])
			{
				case FACE:
					{
						// Face bitmaps are three quarters of the tile height, so shifting down by
						// one eighth centres them vertically. When tiles are wider than tall, the
						// face is tileHeight wide and is centred horizontally. A 300x200 tile gets
						// a 200x150 face drawn 50 px right and 25 px down.
						if (MatchMain.tileWidth < MatchMain.tileHeight)
							canvas.drawBitmap(MatchMain.faceBitmaps[MatchMain.tileIds[row][col]], tileClientX, tileClientY + MatchMain.headerHeight + MatchMain.tileHeight / 8.0F, null);
						else canvas.drawBitmap(MatchMain.faceBitmaps[MatchMain.tileIds[row][col]], tileClientX + (MatchMain.tileWidth - MatchMain.tileHeight) / 2.0F, tileClientY + MatchMain.headerHeight + MatchMain.tileHeight / 8.0F, null);
					}
					break;

				case SHIRT:
					canvas.drawBitmap(MatchMain.shirtBitmap, tileClientX, tileClientY + MatchMain.headerHeight, null);
					break;

				case NON_VISIBLE:
						break;

				default:
					break;
			}
		}
		catch (NullPointerException e)
		{
			Log.d("Error", "Ups");
		}
	}

    // ---------------------------------------------------------------------------------------------
	public void reset()
	{
		// Clears all picks and returns to play. The matched flag is left as it is.
		firstPick = -1;
		secondPick = -1;
		thirdPick = -1;
		MatchMain.state = MatchMain.GameState.PLAY;
	}

    // ---------------------------------------------------------------------------------------------
	public void stopTimers()
	{
		// After handler is nulled, a timer task that still fires throws inside its try block and
		// posts nothing.
		handler = null;

		if (hideTask != null)
		{
			hideTask.cancel();
			hideTask = null;
		}

		if (hideTimer != null)
		{
			hideTimer.cancel();
			hideTimer = null;
		}
	}

    // ---------------------------------------------------------------------------------------------
	public MatchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Handler is bound to the looper of the thread that constructs the view, so handleMessage
		// runs there.
		this.handler = new TileHandler();
		reset();
	}

    // ---------------------------------------------------------------------------------------------
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (canvas == null)
			return;
		try
		{
			canvas.drawColor(Color.BLACK);
			String text = "Tries: " + MatchMain.tries + "  Level: " + (MatchMain.levelIndex + 1);
			// The best score is shown only after the level has been completed once.
			if (MatchMain.bestScores[MatchMain.levelIndex] != 0)
				text = text + "  Best: " + MatchMain.bestScores[MatchMain.levelIndex];
			canvas.drawText(text, 0, MatchMain.headerHeight - 3, MatchMain.textPaint);
			for (int row = 0; row < MatchMain.rows; row++)
				for (int col = 0; col < MatchMain.columns; col++)
					drawTile(canvas, col, row);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		int clickedCoordX;
		int clickedCoordY;

		clickedCoordX = (int) event.getX();
		// y is measured from the bottom of the header, so taps in the header are negative and
		// ignored.
		clickedCoordY = (int) event.getY() - MatchMain.headerHeight;

		if (action == MotionEvent.ACTION_UP)
		{
			try
			{
				// Only face-down tiles respond. Taps outside the grid arrays throw
				// ArrayIndexOutOfBoundsException, which the catch below swallows.
				if (clickedCoordY >= 0 && MatchMain.tileStates[clickedCoordY / MatchMain.tileHeight][clickedCoordX / MatchMain.tileWidth] == MatchMain.TileState.SHIRT)
				{
					// A tap while three tiles are showing settles them before the new pick starts
					// a fresh round.
					if (firstPick != -1 && secondPick != -1 && thirdPick != -1)
						TileHandler.resolvePicks();
					if (firstPick == -1)
					{
						// Packs the cell as (row << 8) + column. Row 2, column 5 becomes 517, and
						// >> 8 and & 255 recover 2 and 5.
						firstPick = ((clickedCoordY / MatchMain.tileHeight) << 8) + clickedCoordX / MatchMain.tileWidth;
						MatchMain.tileStates[clickedCoordY / MatchMain.tileHeight][clickedCoordX / MatchMain.tileWidth] = MatchMain.TileState.FACE;
					}
					else if (secondPick == -1)
					{
						secondPick = ((clickedCoordY / MatchMain.tileHeight) << 8) + clickedCoordX / MatchMain.tileWidth;
						MatchMain.tileStates[clickedCoordY / MatchMain.tileHeight][clickedCoordX / MatchMain.tileWidth] = MatchMain.TileState.FACE;
					}
					else if (thirdPick == -1)
					{
						thirdPick = ((clickedCoordY / MatchMain.tileHeight) << 8) + clickedCoordX / MatchMain.tileWidth;
						// The third pick is kept only when it and the second differ from the
						// first; otherwise it is cleared and the tile stays face down.
						if ((firstPick != secondPick) && (firstPick != thirdPick))
						{
							// Each completed triple counts as one try, whether or not it matches.
							MatchMain.tries++;
							MatchMain.tileStates[clickedCoordY / MatchMain.tileHeight][clickedCoordX / MatchMain.tileWidth] = MatchMain.TileState.FACE;
							if (MatchMain.tileIds[firstPick >> 8][firstPick & 255] == MatchMain.tileIds[secondPick >> 8][secondPick & 255] &&
								MatchMain.tileIds[firstPick >> 8][firstPick & 255] == MatchMain.tileIds[thirdPick >> 8][thirdPick & 255])
									matched = true;
							// Runs on the Timer's own thread, so it only posts message 0. The tile
							// changes happen in TileHandler on the view's thread.
							hideTask = new TimerTask()
							{
								@Override
								public void run()
								{
									try
									{
										synchronized (lock)
										{
											handler.sendEmptyMessage(0);
										}
									}
									catch (Exception ignored) {}
								}
							};
							if (hideTimer != null)
								hideTimer.cancel();
							// Non-daemon timer firing once after 1000 ms, which keeps the three
							// faces visible for about a second.
							hideTimer = new Timer(false);

							hideTimer.schedule(hideTask, 1000);
						}
						else thirdPick = -1;
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException ignored) {}
			// Redraws after every release, even one that changed nothing.
			invalidate();
		}
		// Consuming every event keeps ACTION_UP arriving after ACTION_DOWN.
		return true;
	}

    // ---------------------------------------------------------------------------------------------
	public void setContext(Context context)
	{
		contextHolder.set(context);
	}

    // ---------------------------------------------------------------------------------------------
	static class TileHandler extends Handler
	{
		// ---------------------------------------------------------------------------
		static public void resolvePicks()
		{
			try
			{
				if (matched)
				{
					matched = false;
					MatchMain.tileStates[firstPick >> 8][firstPick & 255] = MatchMain.TileState.NON_VISIBLE;
					MatchMain.tileStates[secondPick >> 8][secondPick & 255] = MatchMain.TileState.NON_VISIBLE;
					MatchMain.tileStates[thirdPick >> 8][thirdPick & 255] = MatchMain.TileState.NON_VISIBLE;
					firstPick = secondPick = thirdPick = -1;
					MatchMain.tilesLeft -= 3;
				}
				else if (firstPick != -1 && secondPick != -1 && thirdPick != -1)
				{
					MatchMain.tileStates[firstPick >> 8][firstPick & 255] = MatchMain.TileState.SHIRT;
					MatchMain.tileStates[secondPick >> 8][secondPick & 255] = MatchMain.TileState.SHIRT;
					MatchMain.tileStates[thirdPick >> 8][thirdPick & 255] = MatchMain.TileState.SHIRT;
					firstPick = secondPick = thirdPick = -1;
				}
				((MatchView) MatchMain.viewHolder.get()).invalidate();
			}
			catch (Exception ignored)
			{
			}
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Same lock as the timer task, so a resolution never overlaps the post.
			synchronized (lock)
			{
				resolvePicks();
			}
		}
	}
}
