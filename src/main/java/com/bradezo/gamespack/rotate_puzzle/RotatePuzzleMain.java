/*
 * Runs the rotate-puzzle screen. On start it reads the current level's rows and columns from
 * levelTable, builds a tip dialog that shows the whole image, wires the preview button and the
 * puzzle view, and starts a 500 ms ticker. The view raises the static soundPending flag when the
 * board is solved. The ticker polls that flag, may play the next track, and calls nextLevel to
 * rebuild the board. The view reads the grid size, image, metrics, ad height and button through
 * static fields and buttonHolder, so these must be set before setupBoard runs. onDestroy stores
 * maxUnlockedLevel through GameSettings.editor.
 */
package com.bradezo.gamespack.rotate_puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import b3.ActivityHelper;
import b3.DisplayHelper;
import b3.Ticker;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import f3.GameSettings;
import f3.LayoutIds;
import f3.ViewIds;

import java.util.Random;

public class RotatePuzzleMain extends Activity implements ActivityHelper.ActivityCallback
{
	RotatePuzzleView puzzleView;
	ImageView dialogImage;
	
	/**
	 * Both holders are ThreadLocal, so a value set on the UI thread is seen only on that thread.
	 * setupBoard reads buttonHolder there and stops early if it is empty.
	 */
	public final static ThreadLocal viewHolder = new ThreadLocal();
	public final static ThreadLocal buttonHolder = new ThreadLocal();
	public static int imageIndex = 0;
	public static int soundIndex = 0;
	public static boolean soundPending = false;
	
	private static Dialog dialog;
	public static int rows;
	public static int cols;
	public static int imageResId;
	public static int levelIndex;
	
	View previewButton;
	public static int adHeight;
	// Each entry: rows, columns, number of random rotations
	public static int[][] levelTable =
	{
		{2, 2, 0}, {2, 2, 1}, {2, 2, 2}, {2, 2, 3},
		{3, 3, 0}, {3, 3, 1}, {3, 3, 2}, {3, 3, 3},
		{4, 4, 1}, {4, 4, 2}, {4, 4, 3}, {4, 4, 4},
		{5, 5, 1}, {5, 5, 2}, {5, 5, 4}, {5, 5, 6},
		{5, 5, 8}, {5, 5, 10}, {5, 5, 12}, {5, 5, 14},
		{6, 6, 2}, {6, 6, 5}, {6, 6, 8}, {6, 6, 11},
		{6, 6, 13}, {6, 6, 15}, {6, 6, 17}, {6, 6, 19},
		{6, 6, 20}, {7, 7, 4}, {7, 7, 6}, {7, 7, 8},
		{7, 7, 10}, {7, 7, 12}, {7, 7, 14}, {7, 7, 16},
		{7, 7, 18}, {7, 7, 20}, {7, 7, 22}, {7, 7, 24},
		{8, 8, 2}, {8, 8, 6}, {8, 8, 10}, {8, 8, 14},
		{8, 8, 18}, {8, 8, 22}, {8, 8, 26}, {8, 8, 30},
		{8, 8, 34}, {8, 8, 38}, {9, 9, 5}, {9, 9, 10},
		{9, 9, 15}, {9, 9, 20}, {9, 9, 25}, {9, 9, 30},
		{9, 9, 35}, {9, 9, 40}, {9, 9, 45}, {9, 9, 50},
		{10, 10, 6}, {10, 10, 12}, {10, 10, 18}, {10, 10, 24},
		{10, 10, 30}, {10, 10, 36}, {10, 10, 42}, {10, 10, 48},
		{10, 10, 54}, {10, 10, 60}, {11, 11, 7}, {11, 11, 14},
		{11, 11, 21}, {11, 11, 28}, {11, 11, 35}, {11, 11, 42},
		{11, 11, 49}, {11, 11, 56}, {11, 11, 63}, {11, 11, 70},
		{12, 12, 8}, {12, 12, 16}, {12, 12, 24}, {12, 12, 32},
		{12, 12, 40}, {12, 12, 48}, {12, 12, 56}, {12, 12, 64},
		{12, 12, 72}, {12, 12, 80}
	};

	/**
	 * Set in initViews; the view's setupBoard takes the board width and the vertical centering
	 * from it.
	 */
	static DisplayMetrics metrics;
	Ticker timer;
	static Random random;
	public static String adPrefix = "ADMOB::";
	/**
	 * Raised by nextLevel and saved in onDestroy; it is not loaded anywhere in this class.
	 */
	public static int maxUnlockedLevel;
	
	MediaPlayer player;
	Configuration config;
	private AdView adView;
		
	/**
	 * At the last row of levelTable the game exits instead of advancing. Otherwise the grid size
	 * comes from the new row, and setupBoard picks the image from imageIndex modulo the image
	 * count: with 5 images, imageIndex 7 gives image 2. shuffleTiles also reads the new levelIndex
	 * to get its rotation count.
	 */
	private void nextLevel()
	{
		if (levelIndex + 1 == levelTable.length)
		{
			exitGame();
			return;
		}
		levelIndex++;
		if (levelIndex > maxUnlockedLevel)
		{
			maxUnlockedLevel = levelIndex;
			levels.needsRefresh = true;
		}
		rows = levelTable[levelIndex][0];
		cols = levelTable[levelIndex][1];
		imageIndex++;
		puzzleView.setupBoard();
		puzzleView.invalidate();
		ActivityHelper.show(this);
	}
	
	
	/**
	 * The returned adHeight is subtracted by the view when it centers the board vertically.
	 */
	private void initAdHeight()
	{
		adView = new AdView(this);
		adHeight = Start.setupBannerAd(LayoutIds.rotatePuzzleAdLayout, LayoutIds.rotatePuzzleLayout, adView, this);
	}
	
	public RotatePuzzleMain()
	{
		super();
	}
	
	
	private void clearButtonBackground()
	{
		if (previewButton != null)
		{
			previewButton.setBackgroundResource(0);
		}
	}

	@Override
	public void onMessage(String message)
	{
	}

	/**
	 * dialogImage is null after exitGame, so a late click does nothing. The dialog shows the
	 * unshuffled image as a reference.
	 */
	public void showDialog()
	{
		try
		{
			if (dialogImage == null)
				return;
			dialogImage.setImageResource(imageResId);
			if (dialog != null)
				dialog.show();
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
	}
	
		
	/**
	 * Releases the ad and drops the static dialog reference so the finished activity is not held.
	 * finish then leads to onDestroy, which saves progress.
	 */
	public void exitGame()
	{
		Start.destroyAd(adView);
		clearButtonBackground();
		setResult(RESULT_OK);
		previewButton = null;
		dialog = null;
		dialogImage = null;
		super.finish();
	}

	public void registerPuzzleView(RotatePuzzleView v)
	{
		viewHolder.set(v);
	}	
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The grid size and the starting image both come from whatever levelIndex holds when the
	 * activity starts. imageIndex starts equal to levelIndex, so the image and the level stay in
	 * step.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);
			random = new Random();
			ActivityHelper.init(this, this);		
			config = getResources().getConfiguration();
			System.gc();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			rows = levelTable[levelIndex][0];
			cols = levelTable[levelIndex][1];
			imageIndex = levelIndex;
			imageResId = GameSettings.imageIds.get(levelIndex % GameSettings.imageIds.size());
			// The ticker polls every 500 ms, so a solved board advances up to about half a second
			// after the solving move.
			timer = new Ticker(500, () -> playPendingSound());
			timer.setDelay(500);
			timer.start();
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(GameSettings.tipLayoutId);
			dialogImage = dialog.findViewById(GameSettings.imageViewId);
			dialogImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismissDialog(v);
				}
			});	
			
			// initViews must run before setButton, and setButton before setupBoard, because
			// setupBoard returns at once while buttonHolder is empty.
			try
			{
				initViews();
				registerPuzzleView(puzzleView);
				setButton(previewButton);
				puzzleView.setupBoard();
			}
			catch (OutOfMemoryError oome)
			{
				// Retry once after a garbage collection
				try
				{
					System.gc();
					initViews();
					registerPuzzleView(puzzleView);
					setButton(previewButton);
					puzzleView.setupBoard();
				}
				catch (OutOfMemoryError oome_again)
				{
			        // A second OutOfMemoryError ends the activity with RESULT_OK instead of
			        // crashing.
			        setResult(RESULT_OK);
			        finish();
				}
			}
			catch (Exception err)
			{
		        setResult(RESULT_OK);
		        finish();
			}
		}
		catch (NullPointerException err)
		{
	        setResult(RESULT_OK);
	        finish();
		}
	}
	
	
	private void dismissDialog(View v)
	{
		dialog.dismiss();
		dialogImage.destroyDrawingCache();
	}
	
	
	/**
	 * Progress is written even when the view is already gone; a NullPointerException here is
	 * ignored.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			GameSettings.editor.putInt("RotateJigsawLastOpenLevel", maxUnlockedLevel);
			GameSettings.editor.commit();
			if (puzzleView != null)
				puzzleView.releaseResources();
			if (player != null)
				player.release();
			puzzleView = null;
			System.gc();
		}
		catch (NullPointerException e)
		{
		}
	}
	
	/**
	 * Back goes through exitGame so the ad is destroyed and the result is set; other keys keep
	 * their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bEaten = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			exitGame();
			break;
		default:
			bEaten = super.onKeyDown(keyCode, event);
		}
		return (bEaten);
	}
	
		
	/**
	 * The preview button is square with a side of one eighth of the screen width. For example,
	 * 1080 px gives 135 px, and the view later subtracts that height when it centers the board.
	 */
	private void initViews()
	{
		initAdHeight();
		puzzleView = findViewById(ViewIds.rotatePuzzleView);
		previewButton = findViewById(ViewIds.rotateMenuButton);		
		ViewGroup.LayoutParams params = previewButton.getLayoutParams();
		metrics = DisplayHelper.getDisplayMetrics(getWindowManager());
		params.width = (metrics.widthPixels / 8);
		params.height = (metrics.widthPixels / 8);
		previewButton.setOnClickListener(view -> RotatePuzzleMain.this.onPreviewClick(view));
	}
	
	
	private void onPreviewClick(View v)
	{
		showDialog();
		if (puzzleView != null)
			puzzleView.invalidate();
	}

	
	/**
	 * The ticker is stopped so no level advance happens while paused; onResume starts it again.
	 */
	public void onPause()
	{
		Start.pauseAd(adView);
		super.onPause();
		if (timer != null)
			timer.stop();
	}
	
	
	public void onResume()
	{
		super.onResume();
		Start.resumeAd(adView);
		if (previewButton != null)
		{
			// Restores the background that exitGame clears.
			previewButton.setBackgroundResource(GameSettings.previewId);
		}
		if (timer != null)
			timer.start();
	}
	
	
	// Called by the timer: plays a sound and advances once the puzzle is solved
	private void playPendingSound()
	{
		try
		{
			if (GameSettings.soundEnabled)
			{
				if (!soundPending)
					return;
				// The flag is cleared before the track starts, so the next tick cannot replay the
				// sound or skip a second level.
				soundPending = false;
				if (player != null)
					player.release();
				player = MediaPlayer.create(this, GameSettings.musicTracks[soundIndex]);
				// Tracks play in a cycle: with 3 tracks the index goes 0, 1, 2, 0.
				soundIndex++;
				if (soundIndex == GameSettings.musicTracks.length)
					soundIndex = 0;
				if (player != null)
					player.start();
			}
			else
				if (!soundPending)
					return;
				else
					soundPending = false;
			// The level advances whether or not sound is on, but only in the tick that consumed
			// the flag.
			nextLevel();
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}
	
	
	public void setButton(View v)
	{
		buttonHolder.set(v);
	}
}
