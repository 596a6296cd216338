/*
 * Static helpers for the mahjong game. shuffle fills a tile array with four copies of each of
 * typeCount types in random order. createDialog shows a win or lose picture with one button, and
 * createTileBitmap paints a blank tile body with a shaded lower-left edge. getDisplayMetrics reads
 * the default display's metrics. The only shared state is typeCount, which shuffle reads, so it
 * must be set before shuffling.
 */
package com.bradezo.gamespack.mahjong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import f3.GameSettings;
import f3.StringIds;

import java.util.Random;

public abstract class MahjongUtils
{
	/**
	 * Number of distinct tile types. shuffle sizes its buffer as typeCount*4, so the tiles array
	 * passed in needs at least that many entries.
	 */
	public static int typeCount;

	// Fills tiles with four tiles of every type in random order
	static void shuffle(int[] tiles)
	{
		// The buffer starts sorted: with typeCount 2 it holds 0,0,0,0,1,1,1,1.
		int[] typeBuffer = new int[typeCount*4];
		Random random = new Random();
		int bufferCount = 4;
		int fill = 0;

		for (int type = 0; type < typeCount; type++)
			for (int i = 0; i < bufferCount; i++)
			{
				typeBuffer[fill] = type;
				fill++;
			}

		// fill now counts the buffer entries not yet drawn, and the next output slot is total
		// minus fill, so the first draw writes tiles[0].
		fill = bufferCount * typeCount;

		while (fill > 1)
		{
			// Picks one of the remaining entries at random, copies it out, then shifts everything
			// after it left by one so the first fill-1 slots still hold the undrawn entries.
			int pos = random.nextInt(fill);
			if (pos < fill)
			{
				tiles[bufferCount * typeCount - fill] = typeBuffer[pos];
				for (int i = pos + 1; i < typeBuffer.length; i++)
					typeBuffer[i-1] = typeBuffer[i];
				fill--;
			}
		}

		// The loop stops with one entry left, which sits at typeBuffer[0] after the shifts and
		// goes into the last slot.
		tiles[bufferCount * typeCount - 1] = typeBuffer[0];
	}

	// ---------------------------------------------------------------------------------------------
	static AlertDialog createDialog(Context context, boolean won, DialogInterface.OnClickListener listener)
	{
		// The dialog cannot be dismissed by back or outside taps, so the listener on its single
		// button is the only way out. GameSettings.winBitmap or loseBitmap must already be loaded.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(StringIds.dialogButton, listener);
		builder.setCancelable(false);
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(won ? GameSettings.winBitmap : GameSettings.loseBitmap);
		builder.setView(imageView);
		AlertDialog dialog = builder.show();
		return dialog;
	}

	// ---------------------------------------------------------------------------------------------
	public static Bitmap createTileBitmap(int width, int height, int depth)
	{
		// The bitmap is width+depth by height+depth. The tile face sits at x from depth to the
		// right edge and y from 1 to height, leaving a depth-wide band on the left and bottom for
		// the side. With width 40, height 50 and depth 4 the bitmap is 44x54.
		int fullWidth = width + depth;
		int fullHeight = height + depth;

		Bitmap bitmap = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1);

		// Clears to fully transparent so the area outside the tile outline shows through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(0xFF9AF79C);
		canvas.drawRect(depth, 1, fullWidth-1, height, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFC0C0C0);
		canvas.drawLine(depth-1, 1, depth-1, height, paint);
		canvas.drawLine(depth-1, height, fullWidth-2, height, paint);
		canvas.drawPoint(depth, 1, paint);
		canvas.drawPoint(depth, height-1, paint);
		canvas.drawPoint(fullWidth-2, 1, paint);
		canvas.drawPoint(fullWidth-2, height-1, paint);
		paint.setColor(0xFFB0B0B0);

		// Fills the side band with one vertical line and one horizontal line per step. With depth
		// 4 this runs for i = 1 and 2 only.
		for (int i = 1; i < depth-1; i++)
		{
			canvas.drawLine(i, (depth-i), i, fullHeight-1, paint);
			canvas.drawLine(1, fullHeight-i-1, fullWidth-1-depth+i, fullHeight-i-1, paint);
		}

		// Dark outline: left and bottom edges, the two diagonal corners of the side, and the top
		// and right edges of the face.
		paint.setColor(0xFF808080);
		canvas.drawLine(0, depth, 0, fullHeight-1, paint);
		canvas.drawLine(1, fullHeight-1, width, fullHeight-1, paint);

		canvas.drawLine(0, depth+1, depth+1, 0, paint);
		canvas.drawLine(width, fullHeight-1, fullWidth-1, height, paint);
		canvas.drawLine(1, fullHeight-1, depth, height, paint);
		canvas.drawLine(depth, 0, fullWidth-1, 0, paint);
		canvas.drawLine(fullWidth-1, 1, fullWidth-1, height, paint);
		return bitmap;
	}

	// ---------------------------------------------------------------------------------------------
	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// The context must supply WINDOW_SERVICE. The metrics are filled from the default display,
		// not from this view's window.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
