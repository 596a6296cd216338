/*
 * Runs the dot game screen. On creation it reads the saved language and level, scales three bitmap
 * sets per dot icon to square cells, sizes four buttons and asks DotView to build the board. The
 * previous and next buttons move selectedIndex through GameSettings.imageIds, and the level dialog
 * sets DotView.dotCount; each of these rebuilds the board through refreshBoard. A 500 ms Ticker
 * drives the hint flags, and it stops on pause and restarts on resume. onDestroy recycles the
 * bitmaps and nulls the shared static fields.
 */
package com.bradezo.gamespack.dot_game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import b3.ActivityHelper;
import b3.DisplayHelper;
import b3.Ticker;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;

import f3.GameSettings;
import f3.ArrayIds;
import f3.DrawableIds;
import f3.ViewIds;
import f3.LayoutIds;
import f3.StringIds;

import java.util.Random;

public class DotMain extends Activity implements ActivityHelper.ActivityCallback {

	/**
	 * Both flags start true, so the first tick after launch only clears initialPass. hintVisible
	 * turns true again only on a later tick, once other code has set it false.
	 */
	public static boolean   initialPass = true,
			hintVisible = true;
	/**
	 * gridSize and cellHeight always hold the same value, heightPixels / 18. For example, a 1920
	 * px tall screen gives 106 px square cells. The prev and next handlers keep selectedIndex in
	 * the range 0 to imageIds.size() - 1.
	 */
	public static int     gridSize,
			cellHeight,
			selectedIndex;
	static Random random;
	public static Paint linePaint;
	static DisplayMetrics displayMetrics;
	Configuration configuration;
	DotView dotView;
	View prevButton, nextButton, levelButton, languageButton;
	Ticker timer;
	int languageIndex;
	boolean dialogOpen = false;

	public static int bannerHeight;
	private AdView adView;

	private void initAds() {
		adView = new AdView(this);
		// bannerHeight is whatever Start.setupBannerAd returns for the dot layouts.
		bannerHeight = Start.setupBannerAd(LayoutIds.dotAdLayout, LayoutIds.dotLayout, adView, this);
	}

	// The first tick after a tap is skipped; the next one shows the hint
	private void onTimerTick()
	{
		try
		{
			if (initialPass) {
				initialPass = false;
			}
			else if (!hintVisible)
			{
				hintVisible = true;
				dotView.invalidate();
			}

		}
		catch (Exception e)
		{}
	}

	private void onPreviousClick(View v) {
		// Going back stops at index 0. At 0 nothing changes and the board is not rebuilt.
		int index = selectedIndex - 1;

		if (index >= 0)
		{
			selectedIndex--;
			refreshBoard();
			if (dotView != null)
				dotView.invalidate();
		}

	}

	private void onLevelClick(View v) {
		showLevelDialog();
	}

	private void onLanguageClick(View v) {
		showLanguageDialog();
	}

	private void onNextClick(View v) {
		try {
			// Going forward stops at the last image, so with 5 ids selectedIndex never passes 4. A
			// null list throws NullPointerException, which the catch below logs.
			if (selectedIndex+1 < GameSettings.imageIds.size())
			{
				selectedIndex++;
				refreshBoard();
				if (dotView != null)
					dotView.invalidate();
			}

		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	private void initViews() {
		initAds();

		dotView = findViewById(ViewIds.DotViewId);

		prevButton = findViewById(ViewIds.ButtonPrev);
		nextButton = findViewById(ViewIds.ButtonNext);
		levelButton = findViewById(ViewIds.ButtonLevel);
		languageButton = findViewById(ViewIds.ButtonLanguage);

		// Each button is made square at one eighth of the screen width, so a 1080 px wide screen
		// gives 135 px buttons.
		ViewGroup.LayoutParams params =  prevButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / 8;
		params.height = displayMetrics.widthPixels / 8;
		params =  nextButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / 8;
		params.height = displayMetrics.widthPixels / 8;
		params =  levelButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / 8;
		params.height = displayMetrics.widthPixels / 8;
		params =  languageButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / 8;
		params.height = displayMetrics.widthPixels / 8;

		if (prevButton != null)
			prevButton.setBackgroundResource(DrawableIds.button_prev_icon);
		if (nextButton != null)
			nextButton.setBackgroundResource(DrawableIds.button_next_icon);
		if (levelButton != null)
			levelButton.setBackgroundResource(DrawableIds.button_level_icon);
		if (languageButton != null)
			languageButton.setBackgroundResource(DrawableIds.button_language_icon);

		prevButton.setOnClickListener(v -> onPreviousClick(v));

		levelButton.setOnClickListener(v -> onLevelClick(v));

		languageButton.setOnClickListener(v -> onLanguageClick(v));

		nextButton.setOnClickListener(v -> onNextClick(v));

	}
	
	private void showLevelDialog() {
		new AlertDialog.Builder(this)
		.setTitle(StringIds.Level)
		.setItems(ArrayIds.levelNames, (dialog,which) -> onLevelSelected(dialog, which)).show();		
	}

	private void onLevelSelected(DialogInterface d, int which) {
		// Choices 0, 1 and 2 map to 10, 15 and 20 dots. Any other index leaves dotCount as it was
		// but is still saved as the Level.
		switch (which) {
			case 0:
				DotView.dotCount = 10;
				break;
			case 1:
				DotView.dotCount = 15;
				break;
			case 2:
				DotView.dotCount = 20;
				break;
			default:
				break;
		}

		// commit writes the choice synchronously, so it is stored before the board is rebuilt.
		GameSettings.editor.putInt("Level", which);
		GameSettings.editor.commit();		
		refreshBoard();

		if (null != dotView)
			dotView.invalidate();
	}

	private void onLanguageSelected(DialogInterface d, int which) {
		DotView.setLanguage(which);

		GameSettings.editor.putInt("Language", which);
		GameSettings.editor.commit();

		// Clearing the flag lets showLanguageDialog open a dialog again.
		dialogOpen = false;
	}

	private void onLanguageDialogCancel(DialogInterface dialog) {
		dialogOpen = false;
	}

	void showLanguageDialog() {
		// The flag stops repeated taps from stacking language dialogs. It is cleared only when a
		// language is picked or the dialog is cancelled.
		if (!dialogOpen) {
			dialogOpen = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(ArrayIds.languageNames, (dialog,which) -> onLanguageSelected(dialog, which));
			builder.setOnCancelListener(d -> onLanguageDialogCancel(d));
			builder.show();
		}
	}


	private void updateBoardView()
	{
		try {
			if (dotView != null) {
				dotView.initBoard(nextButton);
			}
		}
		catch (OutOfMemoryError oome) {
			// On OutOfMemoryError the code requests a collection and retries once. A second
			// failure is swallowed, so the board is left unbuilt.
			try {
				System.gc();
				dotView.initBoard(nextButton);
			}
			catch (OutOfMemoryError oome2) {}
		}
	}

	public void refreshBoard()
	{
		updateBoardView();
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);

			// The screen is locked to portrait, volume keys control music volume, and the window
			// is full screen with no title.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			random = new Random();
			configuration = this.getResources().getConfiguration();

			System.gc();
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The saved language is applied before any view exists. The default is index 0.
			languageIndex = GameSettings.preferences.getInt("Language", 0);
			DotView.setLanguage(languageIndex);

			// On first run the default level 2 gives 20 dots.
			int itemIndex = GameSettings.preferences.getInt("Level", 2);
			switch (itemIndex) {
				case 0:
					DotView.dotCount = 10;
					break;
				case 1:
					DotView.dotCount = 15;
					break;
				case 2:
					DotView.dotCount = 20;
					break;
				default:
					break;
			}

			// Every new activity starts at the first image, whatever was shown before.
			selectedIndex = 0;
			// The Ticker calls onTimerTick on a 500 ms setting.
			timer = new Ticker(500, () -> onTimerTick());
			timer.setDelay(500);
			timer.start();

			linePaint = new Paint();
			linePaint.setColor(Color.BLUE);
			linePaint.setStrokeWidth(7);

			// The three arrays are sized by dotIcons and filled in parallel. numberRedIds and
			// numberGreenIds must therefore hold at least as many entries as dotIcons.
			DotView.dotBitmaps = new Bitmap[GameSettings.dotIcons.size()];
			DotView.dotBitmapsSelected = new Bitmap[GameSettings.dotIcons.size()];
			DotView.hintBitmaps = new Bitmap[GameSettings.dotIcons.size()];

			// displayMetrics has to be set here, before initViews reads widthPixels.
			displayMetrics = DisplayHelper.getDisplayMetrics(getWindowManager());
			gridSize = cellHeight = displayMetrics.heightPixels / 18;
			for (int i = 0; i < GameSettings.dotIcons.size(); i++) {
				DotView.dotBitmaps[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
						GameSettings.dotIcons.get(i)), gridSize, cellHeight, true);
				DotView.dotBitmapsSelected[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
						GameSettings.numberRedIds.get(i)), gridSize, cellHeight, true);
				DotView.hintBitmaps[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
						GameSettings.numberGreenIds.get(i)), gridSize, cellHeight, true);
			}

			// Views, ads and buttons are set up only after the bitmaps are ready. The board is
			// then built once.
			initViews();
			updateBoardView();
		}
		catch (NullPointerException | OutOfMemoryError npe) {this.setResult(RESULT_OK); finish();}
	}

	@Override
	public void onDestroy() {
		// The ad and button references are released before super.onDestroy. The rest runs inside
		// the try, so a missing object stops the cleanup quietly.
		Start.destroyAd(adView);
		this.setResult(RESULT_OK);
		prevButton = nextButton = levelButton = languageButton = null;
		super.onDestroy();
		try {
			linePaint = null;
			// Each bitmap is recycled and then nulled. If setup failed before the arrays were
			// filled, the first null stops the loop through the catch below.
			for (int i = 0; i < GameSettings.dotIcons.size(); i++) {
				DotView.dotBitmaps[i].recycle();
				DotView.dotBitmaps[i] = null;
				DotView.dotBitmapsSelected[i].recycle();
				DotView.dotBitmapsSelected[i] = null;
				DotView.hintBitmaps[i].recycle();
				DotView.hintBitmaps[i] = null;
			}
			DotView.dotBitmaps = null;
			DotView.dotBitmapsSelected = null;
			DotView.hintBitmaps = null;
			dotView.releaseResources();
			dotView = null;

			System.gc();
		} catch (NullPointerException npe) {
		}

	}		

	@Override
	public void onPause() {
		Start.pauseAd(adView);
		// Stopping the timer here, and starting it again in onResume, means no hint ticks run
		// while the activity is not in the foreground.
		if (timer != null)
			timer.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Start.resumeAd(adView);
		if (timer != null)
			timer.start();
	}
}
