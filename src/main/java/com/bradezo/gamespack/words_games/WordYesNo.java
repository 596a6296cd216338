/*
 * Runs a timed yes/no game over all words in the level set. A picture and a word are shown, and
 * the player taps Yes if the picture belongs to the word and No if it does not. A right answer
 * calls nextRound, which picks a new pair, shortens the time limit and restarts the CountDownTimer
 * that fills the progress bar. A wrong answer or a timeout calls endRound, which cancels the timer
 * and finishes the activity. An answer is right when targetIndex, whose word is shown, equals
 * shownIndex, whose picture is shown.
 */
package com.bradezo.gamespack.words_games;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b3.MenuSettings;
import b3.ScreenSizes;

import f3.AnimationIds;
import f3.GameSettings;
import f3.LayoutIds;
import f3.ViewIds;

import model.LevelSet;

import loader.LevelLoader;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;

public class WordYesNo extends Activity 
{
	ImageView picture;
	private TextView wordLabel;
	int textSize;
    int buttonSize;
    private ProgressBar progressBar;
	private int screenHeight, screenWidth;
    int timeLimit;
	private float screenDensity;
	String imageName;
	String expectedName;
	private String[] words;
	private Random random;
    /**
     * Counts right answers; it is static and reset to 0 by each onCreate.
     */
    static int roundCount;
    private int progress = 0;
    
    LevelSet wordList;
    int targetIndex;
    int shownIndex;
    /**
     * The current round's countdown; it is cancelled before every replacement and when the
     * activity is left, so no tick or finish runs afterwards.
     */
    CountDownTimer timer;
    boolean finished;
    int tickCount;
	static Activity self;

	private void onRoundFinished() {}
	
	private void readScreenMetrics()
	{
		// Read the screen width and height, etc.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		screenDensity = dm.density;
	}

	// The size of the Yes and No buttons, from the screen's width; the panels and the word follow it.
	public static int buttonSize(Resources resources)
	{
		// 50 dp by default, 90 dp when ScreenSizes reports at least 728, and 60 dp when it reports
		// at least 480, converted to pixels with the display metrics.
		int buttonSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			50, resources.getDisplayMetrics());
		if (ScreenSizes.isScreenAtLeast(728, resources))
			buttonSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				90, resources.getDisplayMetrics());
		else if(ScreenSizes.isScreenAtLeast(480, resources))
			buttonSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				60, resources.getDisplayMetrics());
		return buttonSize;
	}

	/**
	 * Like the method of the same name in WordMain, this stores the larger of the saved NoLevels
	 * value and levelCount, and returns it.
	 */
	private int saveNoLevels(int levelCount) {
		int noLevels = GameSettings.preferences.getInt("NoLevels", -1);
		if (noLevels < 0 || noLevels < levelCount) {
			GameSettings.editor.putInt("NoLevels", levelCount);
			GameSettings.editor.commit();
			noLevels = levelCount;
		}
		return noLevels;
	}

	/**
	 * Cancels the timer before closing the activity, so the timer cannot call endRound again.
	 */
	void endRound() {
		finished = true;
		timer.cancel();
		try {
			onRoundFinished();
			finish();
		} catch(NumberFormatException e) {
			e.printStackTrace();
			finish();		
		}
	}

	void nextRound() {
		timer.cancel();
		timer = null;
		++roundCount;

		// The limit drops by 200 ms each round and goes back to 5000 once it falls below 2000:
		// 4800, 4600, and so on down to 2000, then 5000.
		timeLimit -= 200;
		if (timeLimit < 2000)
			timeLimit = 5000;
		// Half the time the word and picture match. Otherwise indices are drawn until they differ,
		// so the right answer is No.
		if (random.nextBoolean()) {
			targetIndex = shownIndex = random.nextInt(words.length);
			imageName = wordList.getLevels().get(shownIndex).getImageName();
		} else { 
			do {
				targetIndex = random.nextInt(words.length);
				shownIndex = random.nextInt(words.length);
			} while (targetIndex == shownIndex);
			imageName = wordList.getLevels().get(shownIndex).getImageName();
		}

		expectedName = wordList.getLevels().get(targetIndex).getImageName();
		int imageId = getResources().getIdentifier(imageName.trim(), "drawable", MenuSettings.packageName);
		Bitmap image = BitmapFactory.decodeResource(getResources(), imageId);
		picture.setImageBitmap(image);

		wordLabel = findViewById(ViewIds.wordText);
		wordLabel.setText(words[targetIndex]);
		wordLabel.setTextSize(textSize);
		progress = 0;
		progressBar.setProgress(0);
		tickCount = 0;
		timer = new CountDownTimer(timeLimit, 100) {
			@Override
			public void onFinish() {
				endRound();
			}
			@Override
			public void onTick(long millisUntilFinished) {
				// Ticks come every 100 ms, so tickCount reaches about timeLimit / 100 and progress
				// about 100 by the end. With a 4000 ms limit, tick 20 gives 10000 * 20 / 4000 =
				// 50.
				progress = 10000 * (++tickCount) / timeLimit;
				progressBar.setProgress(progress);
			}
		}.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return true;
	}
	
	@Override
	public void onBackPressed() {
		timer.cancel();
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutIds.word_yesno_layout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		try {
			wordList = LevelLoader.load(this);
		} catch (JSONException | IOException e) {
			throw new RuntimeException(e);
		}
		saveNoLevels(wordList.getCount());
		finished = false;

		words = new String[wordList.getLevels().size()];
		for (int i = 0; i < wordList.getLevels().size(); i++) {
			words[i] = wordList.getLevels().get(i).getWord();
		}
	    picture = findViewById(ViewIds.pictureView);

	    roundCount = 0;
		readScreenMetrics();
		self = WordYesNo.this;
		random = new Random();

		// Example: a 60 dp button at density 2 is 120 px, which gives a text size of (120 - 40) /
		// 2 = 40.
		buttonSize = buttonSize(getResources());
		textSize = buttonSize - buttonSize/3;
		textSize = (int)(textSize/screenDensity);

		// Initialize the UI controls
		RelativeLayout mainPanel = findViewById(ViewIds.mainPanel);
		Animation slideAnimation = AnimationUtils.loadAnimation(this, AnimationIds.slide_in);
		mainPanel.startAnimation(slideAnimation);
		// The picture panel gets the height left over after four button heights.
		mainPanel.getLayoutParams().height = screenHeight - 4*buttonSize;
		if (random.nextBoolean()) {
			targetIndex = shownIndex = random.nextInt(words.length);
			imageName = wordList.getLevels().get(shownIndex).getImageName();
		} else { 
			do {
				targetIndex = random.nextInt(words.length);
				shownIndex = random.nextInt(words.length);
			} while (targetIndex == shownIndex);
			imageName = wordList.getLevels().get(shownIndex).getImageName();
		}
		expectedName = wordList.getLevels().get(targetIndex).getImageName();
		int imageId = this.getResources().getIdentifier(imageName.trim(), "drawable", MenuSettings.packageName);
		Bitmap image = BitmapFactory.decodeResource(getResources(), imageId);
		picture.setImageBitmap(image);

		RelativeLayout basePanel = findViewById(ViewIds.buttonPanel);
		basePanel.getLayoutParams().height = buttonSize/2;
		progressBar = findViewById(ViewIds.timerBar);
		progressBar.setProgress(progress);
		timeLimit = 5000;
		// The first round lasts 5000 ms with a tick every 100 ms; adding 2 per tick, about 50
		// ticks bring the bar to about 100.
		timer = new CountDownTimer(timeLimit, 100) {
			@Override
			public void onFinish() {
				endRound();
			}
			@Override
			public void onTick(long millisUntilFinished) {
				progress += 2;
				progressBar.setProgress(progress);
			}
		}.start();
		RelativeLayout slotPanel = findViewById(ViewIds.slotPanel);
		wordLabel = findViewById(ViewIds.wordText);
		wordLabel.setText(words[targetIndex]);
		wordLabel.setTextSize(textSize);
		wordLabel.setPadding(0, 0, 0, 0);
		slotPanel.getLayoutParams().height = buttonSize;
		RelativeLayout letterPanel = findViewById(ViewIds.letterPanel);
		letterPanel.getLayoutParams().height = buttonSize;

		// Yes continues only if the shown picture is the word's own, and No only if it is not; any
		// other answer ends the game.
		Button b = findViewById(ViewIds.yesButton);
		ViewGroup.LayoutParams lp = b.getLayoutParams();
		lp.height = buttonSize;
		lp.width = lp.height;
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownIndex == targetIndex)
					nextRound();
				else
					endRound();
			}
		});		

		b = findViewById(ViewIds.noButton);
		lp = b.getLayoutParams();
		lp.height = buttonSize;
		lp.width = lp.height;
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownIndex == targetIndex)
					endRound();
				else
					nextRound();
			}
		});		
	}
}
