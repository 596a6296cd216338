/*
 * Draws and runs the puzzle board. setupBoard sizes a square board from the screen width,
 * sliceImage cuts the scaled image into a grid of tile bitmaps wrapped in Tile objects, and
 * shuffleTiles swaps their positions and then applies the level's number of random quarter turns.
 * On touch, pressing grabs a tile, moving drags it, and releasing either swaps it with the tile
 * under the finger or snaps it back and marks it for rotation. onDraw applies that rotation. When
 * every tile is at its home position with angle 0, the view sets RotatePuzzleMain.soundPending for
 * the activity's ticker to act on.
 */
package com.bradezo.gamespack.rotate_puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import b3.Tile;

import f3.GameSettings;

import java.util.Random;

public class RotatePuzzleView extends View
{
	private Tile[] tiles;
	/**
	 * sliceImage stores the same Point object in both arrays at each index.
	 */
	private Point[] tileOrigins;
	private Point[] tilePositions;
	int tileCount;
	int rows;
	int columns;
	/**
	 * Slot of the tile being dragged; onDraw draws it last. sliceImage resets it to 0.
	 */
	private int selectedIndex;
	private int targetIndex;
	Bitmap[] tileBitmaps;
	int tileWidth;
	int tileHeight;
	int boardWidth;
	int touchOffsetX;
	int touchOffsetY;
	int originX;
	int originY;
	int[] pixels;
	int[] tilePixels;
	static int viewSize;
	static int offsetY;
	public static final ThreadLocal contextHolder = new ThreadLocal();
	public boolean rotatePending = false;
	/**
	 * 0 while idle and 1 while a tile is held; move and up events are ignored unless it is 1.
	 */
	int touchState = 0;
	Random random;
	
	
	/**
	 * A single tile off its home x/y or with a nonzero angle makes the board unsolved. With no
	 * tiles it returns true.
	 */
	private boolean isSolved()
	{
		for (int i = 0; i < tileCount; i++)
		{
			Tile t = tiles[i];
			if ((t.getX() != t.getHomeX()) || (t.getY() != t.getHomeY()))
				return false;
			if (t.getAngle() != 0)
				return false;
		}
		return true;
	}
	
	
	/**
	 * If tiles is still null, the NullPointerException is swallowed and only the background is
	 * drawn. A pending rotation adds 90 to the angle and checks for a solve first, then swaps in
	 * the rotated bitmap before the selected tile is drawn.
	 */
	protected void onDraw(Canvas canvas)
	{
		try
		{
			canvas.drawColor(0xFF68C5DC);
			for (int i = 0; i < tileCount; i++)
			{
				if (i != selectedIndex)
				{
					Tile t = tiles[i];
					canvas.drawBitmap(t.getBitmap(),
									  t.getX(),
									  t.getY(),
									  null);
				}
			}
			if (rotatePending)
			{
				Tile t = tiles[selectedIndex];
				float angle = t.getAngle();
				t.setAngle(angle + 90);
				rotatePending = false;
				if (isSolved())
					RotatePuzzleMain.soundPending = true;
				tiles[selectedIndex].setBitmap(rotateBitmap(t));				
			}
			// The selected tile is drawn last so it stays on top while dragged
			Tile t = tiles[selectedIndex];
			canvas.drawBitmap(t.getBitmap(),
							  t.getX(),
							  t.getY(),
							  null);
		}
		catch (Exception err)
		{
		}
	}
	
	
	/**
	 * Returns a new bitmap turned 90 degrees. Every level is square, so tiles are square, for
	 * example 270x270 on a 1080 px 4x4 board, and keep their size when turned.
	 */
	public static Bitmap rotateBitmap(Tile t)
	{
		Bitmap b = t.getBitmap();
		Matrix m = new Matrix();
		m.postRotate(90);
		return Bitmap.createBitmap(b,
				   0,
				   0,
				   b.getWidth(),
				   b.getHeight(),
				   m,
				   true);
	}
	
	
	/**
	 * The hit tests use strict inequalities, so a press exactly on a tile edge selects nothing.
	 * getIndex() is then used directly as a slot in tiles.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		int x;
		int y;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			try
			{
				if (touchState != 0)
					break;
				x = (int) event.getX();
				y = (int) event.getY();
				Tile tile;
				for (int i = 0; i < tileCount; i++)
				{
					tile = tiles[i];
					if ((x > tile.getX()) &&
					    (x < (tile.getX() + tile.getWidth())) &&
					    (y > tile.getY()) &&
					    (y < (tile.getY() + tile.getHeight())))
					{
						selectedIndex = tile.getIndex();
						originX = tile.getX();
						originY = tile.getY();
						touchOffsetX = x - originX;
						touchOffsetY = y - originY;
						touchState = 1;
						break;
					}
				}				
			}
			catch (NullPointerException npe)
			{
			}
			break;
		case MotionEvent.ACTION_MOVE:
			try
			{
				if (touchState != 1)
					break;
				x = (int) event.getX();
				y = (int) event.getY();
				// Subtracting the grab offset keeps the tile at the same spot under the finger
				// instead of jumping its corner to the touch point.
				tiles[selectedIndex].setX(x - touchOffsetX);
				tiles[selectedIndex].setY(y - touchOffsetY);
				break;
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try
			{
				if (touchState != 1)
					break;
				x = (int) event.getX();
				y = (int) event.getY();
				// The search skips the held tile itself; if no other tile contains the release
				// point, targetIndex stays equal to selectedIndex.
				targetIndex = selectedIndex;
				Tile t;
				for (int i = 0; i < tileCount; i++)
				{
					t = tiles[i];
					if ((t.getIndex() == selectedIndex) ||
						(x <= t.getX()) ||
					    (x >= (t.getX() + t.getWidth())) ||
					    (y <= t.getY()) ||
					    (y >= (t.getY() + t.getHeight())))
						continue;
					targetIndex = t.getIndex();
					break;
				}
				
				if (selectedIndex != targetIndex)
				{
					// A release over another tile with no drag movement recorded changes nothing
					// and returns early, so the solve check below is skipped.
					if ((tiles[selectedIndex].getX() == originX) &&
					    (tiles[selectedIndex].getY() == originY))
					{
						touchState = 0;
						break;
					}
					swapTiles(selectedIndex,
							  targetIndex,
							  originX,
							  originY,
							  false);
				}
				else
				{
					// Tapping a tile without moving it rotates it
					tiles[selectedIndex].setX(originX);
					tiles[selectedIndex].setY(originY);
					rotatePending = true;
				}
				if (isSolved())
					RotatePuzzleMain.soundPending = true;
				touchState = 0;
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}
		}
		
		
		
		// Always returning true keeps the move and up events coming after a down event.
		invalidate();
		return true;
	}
	
	
	/**
	 * With swapPositions true, used by the shuffle, the two tiles trade their current spots. With
	 * false, used after a drag, secondary goes to the given drag origin, because primary's current
	 * position is only where it was dropped. For example, dragging a tile from (0,100) onto one at
	 * (270,100) puts the dragged tile at (270,100) and the other at (0,100).
	 */
	private void swapTiles(int primary,
						   int secondary,
						   int defaultX,
						   int defaultY,
						   boolean swapPositions)
	{
		Point temp = new Point();
		if (swapPositions)
		{
			temp.x = tiles[primary].getX();
			temp.y = tiles[primary].getY();
		}
		else
		{
			temp.x = defaultX;
			temp.y = defaultY;
		}
		tiles[primary].setX(tiles[secondary].getX());
		tiles[primary].setY(tiles[secondary].getY());
		tiles[secondary].setX(temp.x);
		tiles[secondary].setY(temp.y);	
	}
	
	
	/**
	 * Walks slots j = i*rows + k in the same order as sliceImage, covering 0 to tileCount-1. After
	 * this tiles is null, and onDraw falls back to the background only.
	 */
	public void releaseResources()
	{
		pixels = null;
		tilePixels = null;
		tileOrigins = null;
		tilePositions = null;
		for (int i = 0; i < columns; i++)
			for (int k = 0; k < rows; k++)
			{
				int j = (i * rows) + k;
				Bitmap b = tileBitmaps[j];
				if (b != null)
				{
					b.recycle();
					tileBitmaps[j] = null;
				}
				Tile t = tiles[j];
				if (t != null)
				{
					t.recycle();
					tiles[j] = null;
				}
			}
		tileBitmaps = null;
		tiles = null;
		random = null;
	}

	
	/**
	 * Each slot trades places with a random slot, skipping itself. Then the third value of the
	 * level's levelTable row sets how many random quarter turns are applied. The same tile can be
	 * picked more than once.
	 */
	public void shuffleTiles()
	{
		for (int i = 0; i < rows; i++)
			for (int k = 0; k < columns; k++)
			{
				int j = (i * columns) + k;
				int r = random.nextInt(rows);
				int c = random.nextInt(columns);
				if (j == ((r * columns) + c))
					continue;
				swapTiles(j,
						  ((r * columns) + c),
						  tiles[j].getX(),
						  tiles[j].getY(),
						  true);				
			}
		for (int a = 0; a < RotatePuzzleMain.levelTable[RotatePuzzleMain.levelIndex][2]; a++)
		{
			int r = random.nextInt(rows);
			int c = random.nextInt(columns);
			int targetIndex = (r * columns) + c;
			Tile targetTile = tiles[targetIndex];
			float targetAngle = targetTile.getAngle();
			tiles[targetIndex].setAngle(targetAngle + 90);
			tiles[targetIndex].setBitmap(rotateBitmap(targetTile));
		}
	}
	
	
	/**
	 * With a 1920x1080 screen, a 135 px button and a 150 px ad, offsetY = (1920-135-1080-150)/2 =
	 * 277. A width that does not divide evenly leaves pixels unused, for example 1080/7 = 154 and
	 * 7*154 = 1078.
	 */
	public void setupBoard()
	{
		try
		{
			if (RotatePuzzleMain.buttonHolder.get() == null)
				return;
			
			columns = RotatePuzzleMain.cols;
			rows = RotatePuzzleMain.rows;
			tileCount = (columns * rows);
			tiles = new Tile[tileCount];
			tileOrigins = new Point[tileCount];
			tilePositions = new Point[tileCount];
			tileBitmaps = new Bitmap[tileCount];
			
			// The image is chosen modulo the image count, so levels past the end of the list reuse
			// images.
			RotatePuzzleMain.imageResId = GameSettings.imageIds.get(RotatePuzzleMain.imageIndex % GameSettings.imageIds.size());
			
			ViewGroup.LayoutParams lp = ((View) RotatePuzzleMain.buttonHolder.get()).getLayoutParams();	
			boardWidth = RotatePuzzleMain.metrics.widthPixels;
			viewSize = boardWidth;
			// Center the square board vertically between the button and the ad
			offsetY = (RotatePuzzleMain.metrics.heightPixels - lp.height - boardWidth - RotatePuzzleMain.adHeight) / 2;
			pixels = new int[(viewSize * boardWidth)];
			
			tileWidth = (boardWidth / rows);
			tileHeight = (viewSize / columns);
			
			tilePixels = new int[tileWidth * tileHeight];
			
			sliceImage();
		}
		catch (NullPointerException npe)
		{
		}
	}

	
	/**
	 * If decoding fails the method returns with tiles full of nulls. Touch handlers swallow that
	 * NullPointerException, and onDraw shows only the background.
	 */
	private void sliceImage()
	{
		int index = 0;
		targetIndex = 0;
		selectedIndex = targetIndex;
		Tile.reset();
		try
		{
			Bitmap loadedImage = BitmapFactory.decodeResource(getResources(),
									  						  RotatePuzzleMain.imageResId);
		    if (loadedImage == null)
		    	return;
			Bitmap scaledImage = Bitmap.createScaledBitmap(loadedImage,
							        					   boardWidth,
							        					   viewSize,
							        					   true);
			loadedImage.recycle();
			scaledImage.getPixels(pixels,
								  0,
								  boardWidth,
								  0,
								  0,
								  boardWidth,
								  viewSize);
			scaledImage.recycle();
			int srcIndex;
			Bitmap bitmap;
			Point p;
			for (int i = 0; i < columns; i++)
			{
				for (int k = 0; k < rows; k++)
				{ 
					// i is the grid row and k the column, as p.x and p.y show. For example, on a
					// 4x4 board with 270 px tiles and a 1080 px width, i=1 and k=2 give slot 6
					// with srcIndex 540 + 270*1080 = 292140.
					index = ((i * rows) + k);
					srcIndex = (k * tileWidth) +
							   (i * tileHeight * boardWidth);
					// Copy this tile's rows out of the full image
					int pixelIndex = 0;
					for (int j = 0; j < tileHeight; j++, pixelIndex += tileWidth, srcIndex += boardWidth)
						System.arraycopy(pixels, srcIndex, tilePixels, pixelIndex, tileWidth);
	
					// tilePixels is reused for every tile, so each tile's pixels must be copied
					// into its bitmap before the next tile fills the buffer. RGB_565 keeps no
					// alpha channel.
					bitmap = Bitmap.createBitmap(tilePixels,
												 tileWidth,
												 tileHeight,
												 Bitmap.Config.RGB_565);
					tileBitmaps[index] = bitmap;
					p = new Point();
					p.x = (k * tileWidth);
					p.y = (offsetY + (i * tileHeight));
					tileOrigins[index] = p;
					tilePositions[index] = p;
				}
			}
			for (index = 0; index < tileCount; index++)
				tiles[index] = new Tile(tileBitmaps[index],
										tileOrigins[index],
										tilePositions[index]);
			shuffleTiles();
		}
		catch (Exception err)
		{
			return;
		}
	}
	
	
	/**
	 * Used for inflation from a layout. The Random instance feeds shuffleTiles and is dropped by
	 * releaseResources.
	 */
	public RotatePuzzleView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		setFocusable(true);
		setFocusableInTouchMode(true);
		random = new Random();
	}
	
	
	public void setContext(Context context)
	{
		contextHolder.set(context);
	}
}
