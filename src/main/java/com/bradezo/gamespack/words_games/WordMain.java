/*
 * Runs one level of the picture-spelling game. onCreate loads the level set, picks a level from
 * the static levelIndex and shows its picture. It then builds a row of slot buttons and a grid of
 * letter buttons sized to the screen width. Tapping a letter moves it into the first empty slot
 * and hides it, and tapping a filled slot puts the letter back. slotToLetter links each slot to
 * its source letter, and typedLetters holds what isAnswerCorrect checks once the last empty slot
 * is filled; success opens WordSuccess, failure shakes the slots and panel.
 */
package com.bradezo.gamespack.words_games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import b3.MenuSettings;

import f3.AnimationIds;
import f3.GameSettings;
import f3.LayoutIds;
import f3.ResourceIds;
import f3.SoundIds;
import f3.ViewIds;

import model.Level;
import model.LevelSet;

import loader.LevelLoader;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;

/**
 * Main form of the app where the user fills the slots with letters until they 
 * form the word that corresponds to the picture displayed.
 */
public class WordMain extends Activity 
{

	/**
	 * Static so that WordSuccess can read and advance it before starting this activity again, and
	 * onCreate uses it to choose the puzzle.
	 */
	public static int levelIndex;
	/**
	 * The letter typed into each slot, indexed like slotButtons; entries stay null for space slots
	 * and become empty when a slot is cleared.
	 */
	private String[] typedLetters;
	private Button[] slotButtons, letterButtons;
	private int screenHeight, screenWidth;
	private float screenDensity;
	private Level puzzle;
	private Random random;
	/**
	 * Maps a slot's tag, which is its index, to the index of the letter button that filled it, so
	 * that clearing the slot can show that letter again.
	 */
	private final SparseIntArray slotToLetter = new SparseIntArray();
	private final Handler handler = new Handler();
	/**
	 * Posted by fillNextSlot 500 ms after a correct answer.
	 */
	private final Runnable successRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			Intent i = new Intent(getSelf(), WordSuccess.class);
			startActivity(i);
		}
	};
	/**
	 * Slot buttons take ids 2 * idBase + i so that each one can be placed to the right of the
	 * previous one; onCreate later reassigns this base for the letter buttons.
	 */
	private int idBase = 1000;


	/**
	 * Every slot whose word does not start with a space must match its typed letter, ignoring
	 * case. Space slots are skipped before their never-set typedLetters entry is read. Each
	 * MediaPlayer releases itself when it has finished playing.
	 */
	private boolean isAnswerCorrect() {
		int i;

		// Scan the possible answers, comparing it with the slot's typed letter
		for (i = 0; i < puzzle.getSlotWords().length; i++) {
			if (puzzle.getSlotWords()[i].getBytes()[0] != ' ' &&
					!typedLetters[i].equalsIgnoreCase(puzzle.getSlotWords()[i])) {
				if (GameSettings.soundEnabled) {
					MediaPlayer mp = MediaPlayer.create(this, SoundIds.wrong);
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					mp.start();
				}
				return false;
			}
		}
		// It's OK
		if (GameSettings.soundEnabled) {
			MediaPlayer mp = MediaPlayer.create(this, SoundIds.correct);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return true;
	}

	private void readScreenMetrics() {
		// Read the screen width and height, etc.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		screenDensity = dm.density;
	}

	private WordMain getSelf()
	{
		return this;
	}

	/**
	 * Takes a letter button's tag. Space slots hold " " and so are never taken as empty. If a
	 * second empty slot turns up, the method returns at once, so the answer is checked only when
	 * the slot just filled was the last empty one. With no empty slot at all, nothing changes.
	 */
	private void fillNextSlot(Integer tag) {
		String nextLetter;

		// Get the first empty letter box, if any, and fill it with the current letter.
		// If no empty slot is found, action is ignored.
		nextLetter = letterButtons[tag].getText().toString();
		boolean found = false;
		for (int i = 0; i < slotButtons.length; i++) {
			if (slotButtons[i].getText().length() == 0) {
				// Another slot is still empty, so the answer is not checked yet
				if (found)
					return;
				found = true;
				slotButtons[i].setText(nextLetter + "");
				slotButtons[i].setBackgroundResource(ResourceIds.filledBackground);
				typedLetters[i] = nextLetter;
				slotToLetter.put((Integer)slotButtons[i].getTag(), tag);
				letterButtons[tag].setVisibility(View.INVISIBLE);
			}
		}
		if (found) {
			if (isAnswerCorrect()) {
				handler.postDelayed(successRunnable, 500);
			} else {
				Animation shakeAnimation = AnimationUtils.loadAnimation(this, AnimationIds.shake);
				for (Button slotButton : slotButtons) {
					slotButton.startAnimation(shakeAnimation);
				}
				RelativeLayout mainPanel = findViewById(ViewIds.mainPanel);
				Animation panelAnimation = AnimationUtils.loadAnimation(this, AnimationIds.shake);
				mainPanel.startAnimation(panelAnimation);
			}
		}
	}

	/**
	 * Takes a slot's tag. An already empty slot has no map entry, so get returns -1 and no letter
	 * is shown again.
	 */
	private void clearSlot(Integer tag) {
		slotButtons[tag].setText("");
		slotButtons[tag].setBackgroundResource(ResourceIds.emptyBackground);
		int pos = slotToLetter.get(tag, -1);
		slotToLetter.delete(tag);
		if (pos >= 0)
			letterButtons[pos].setVisibility(View.VISIBLE);
		typedLetters[tag] = "";
	}

	/**
	 * Example: a saved 20 and a count of 25 writes and returns 25, while a saved 30 returns 30
	 * with no write. A missing value reads as -1 and is always replaced.
	 */
	private int saveNoLevels(int levelCount) {
		int noLevels = GameSettings.preferences.getInt("NoLevels", -1);
		if (noLevels < 0 || noLevels < levelCount) {
			SharedPreferences.Editor ed = GameSettings.preferences.edit();
			ed.putInt("NoLevels", levelCount);
			ed.commit();
			noLevels = levelCount;
		}
		return noLevels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		final int SlotWidth = 60;
		float letterTextSize;
		Animation slideAnimation;

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.word_main_layout);
		// Get the level set and select the current level
		LevelSet levelSet;
		try {
			levelSet = LevelLoader.load(this);
		} catch (JSONException | IOException e) {
			throw new RuntimeException(e);
		}
		// An index equal to the count wraps to level 0, a smaller index is used as is, and a
		// larger one selects index levelCount. If the chosen index is outside the list, the catch
		// below falls back to level 0.
		int levelCount = saveNoLevels(levelSet.getCount());
		int level = levelCount;
		if (levelIndex <= levelCount)
			level = (levelIndex == levelCount)? 0 : levelIndex;
		try {
			puzzle = levelSet.getLevels().get(level);
		} catch(IndexOutOfBoundsException e) {
			puzzle = levelSet.getLevels().get(0);
		}
		
		final ImageView pictureView = findViewById(ViewIds.pictureView);
		readScreenMetrics();
		random = new Random();

		// Compute the size for the letter buttons, shrinking it so that a row of
		// at least 8 buttons (or the word length plus one) fits the screen width.
		int slotSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				SlotWidth, getResources().getDisplayMetrics());
		int maxPerRow = 8;
		if (puzzle.getWord().length() > maxPerRow)
			maxPerRow = puzzle.getWord().length() + 1;
		// Example: a 720 px wide screen with 8 per row gives (720 - 18) / 8 = 87, so a 60 dp slot
		// at density 2, which is 120 px, is reduced to 87 px.
		if (slotSize > (screenWidth - 2*9)/maxPerRow)
			slotSize = (screenWidth - 2*9)/maxPerRow;
		// Two thirds of the slot in pixels, divided by density because setTextSize takes scaled
		// units: 87 - 29 = 58 px becomes 29 at density 2.
		letterTextSize = slotSize - slotSize/3;
		letterTextSize = letterTextSize/screenDensity;

		// Initialize the UI controls
		RelativeLayout mainPanel = findViewById(ViewIds.mainPanel);
		slideAnimation = AnimationUtils.loadAnimation(this, AnimationIds.slide_in);
		mainPanel.startAnimation(slideAnimation);
		// The picture panel gets the height left over after four slot heights; the slot row takes
		// one of them and the letter grid takes two.
		mainPanel.getLayoutParams().height = screenHeight - 4 * slotSize;
		typedLetters = new String[puzzle.getWord().length()];
		slotButtons = new Button[puzzle.getWord().length()];
		letterButtons = new Button[puzzle.getLetters(levelSet.getAlphabet()).length];
		String imageName = puzzle.getImageName();
		int imageId = this.getResources().getIdentifier(imageName.trim(), "drawable", MenuSettings.packageName);
		Bitmap image = BitmapFactory.decodeResource(getResources(), imageId);
		pictureView.setImageBitmap(image);
		RelativeLayout slotPanel = findViewById(ViewIds.slotPanel);
		slotPanel.getLayoutParams().height = slotSize;
		RelativeLayout letterPanel = findViewById(ViewIds.letterPanel);
		letterPanel.getLayoutParams().height = 2*slotSize;

		// Create the letter box slots taking solutions that require typing a space
		// into account. If characters of the possible solutions differ from a space
		// it creates a slot button for each letter.
		String[] solution = puzzle.getSlotWords();
		for(int i = 0; i < solution.length; i++) {
			Button b;
			// A space slot gets a fixed text and no click listener, so it is never filled, cleared
			// or checked.
			if (solution[i].getBytes()[0] == ' ') {
				b = new Button(this);
				b.setText(" ");
				b.setId(idBase*2+i);
				b.setTag(i);
				b.setBackgroundResource(ResourceIds.spaceBackground);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(slotSize, slotSize);
				if (i > 0)
					lp.addRule(RelativeLayout.RIGHT_OF, idBase * 2 + i - 1);
				else {
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				lp.setMargins(3, -2, 3, 2);
				b.setLayoutParams(lp);
				slotButtons[i] = b;
			} else {
				b = new Button(this);
				b.setText("");
				b.setTextSize(letterTextSize);
				b.setIncludeFontPadding(false);
				b.setId(idBase*2+i);
				b.setTag(i);
				b.setBackgroundResource(ResourceIds.emptyBackground);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(slotSize, slotSize);
				if (i > 0)
					lp.addRule(RelativeLayout.RIGHT_OF, idBase * 2 + i - 1);
				else {
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				lp.setMargins(3, -2, 3, 2);
				b.setLayoutParams(lp);
				slotButtons[i] = b;
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearSlot((Integer)v.getTag());
					}
				});
			}
			// Add the letter slot to the respective panel.
			slotPanel.addView(b);
		}

		// Create all letter boxes required by the current puzzle.
		idBase = letterPanel.getId() + 1000;
		String[] letters = puzzle.getLetters(levelSet.getAlphabet());
		for(int i = 0; i < letters.length; i++) {
			Button b = new Button(this);
			b.setText(""+letters[i]);
			b.setTextSize(letterTextSize);
			b.setIncludeFontPadding(false);
			b.setBackgroundResource(ResourceIds.emptyBackground);
			b.setId(idBase+i);
			b.setTag(i);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(slotSize, slotSize);
			// Eight buttons per row. From index 8 on, each button sits below the first-row button
			// in column i % 8, and to the right of the previous button unless it is in column 0.
			if (i > 7) {
				lp.addRule(RelativeLayout.BELOW, idBase + i % 8);
				if (i % 8 > 0)
					lp.addRule(RelativeLayout.RIGHT_OF, idBase + i - 1);				
			} else if (i > 0)
				lp.addRule(RelativeLayout.RIGHT_OF, idBase+i-1);
			else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			lp.setMargins(2, 2, 2, 2);
			b.setLayoutParams(lp);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fillNextSlot((Integer)v.getTag());
				}
			});
			letterButtons[i] = b;
			letterPanel.addView(b);
		}
	}
}
