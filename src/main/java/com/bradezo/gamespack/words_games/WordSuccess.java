/*
 * Shown after a solved level. Its continue button advances the shared WordMain.levelIndex and
 * restarts WordMain, saving the highest level reached under Level_en. When levelIndex has reached
 * the stored NoLevels count, or no count is stored and -1 is read, the button instead gets the
 * unlocked background and restarts from level 1.
 */
package com.bradezo.gamespack.words_games;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import b3.ActivityHelper;

import f3.GameSettings;
import f3.LayoutIds;
import f3.ViewIds;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog shown when the user completes a level, with the option to move to the 
 * next level.
 */
public class WordSuccess extends Activity 
{
	private int levelIndex;
	static Activity self;
	Date currentTime;

	/**
	 * Sets ActivityHelper.timeExpired once at least timeoutMillis lie between now and
	 * ActivityHelper.startTime, measured in either direction.
	 */
	private void checkElapsedTime() {
        currentTime = Calendar.getInstance().getTime();
        long dt = Math.abs(currentTime.getTime() -
				ActivityHelper.startTime);
        ActivityHelper.timeExpired = dt >= ActivityHelper.timeoutMillis;
	}

	private WordSuccess getSelf()
	{
		return this;
	}
	
	private int getSavedLevel()
	{
		return GameSettings.preferences.getInt("Level_en", 0);
	}
	
	private int getLevelCount()
	{
		return GameSettings.preferences.getInt("NoLevels", -1);
	}
	
	private void saveLevel(int level)
	{
		GameSettings.editor.putInt("Level_en", level);
		GameSettings.editor.commit();
	}
	
	/**
	 * Returns to WordMain at the same levelIndex; CLEAR_TOP removes any activities above an
	 * existing WordMain.
	 */
	@Override
	public void onBackPressed() 
	{
		Intent i = new Intent(getSelf(), WordMain.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(LayoutIds.word_success_layout);
		self = WordSuccess.this;
		levelIndex = WordMain.levelIndex;
		Button b = findViewById(ViewIds.continueButton);
		if (levelIndex >= getLevelCount()) {
			b.setBackgroundResource(GameSettings.unlockedBackground);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					WordMain.levelIndex = 1;
					checkElapsedTime();
					Intent i = new Intent(getSelf(), WordMain.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}});
		} else {
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Example: with 25 levels, levelIndex 24 becomes 25 here, and WordMain plays
					// level 0 for an index equal to the count.
					++WordMain.levelIndex;
					if (WordMain.levelIndex > getSavedLevel())
						saveLevel(WordMain.levelIndex);
					checkElapsedTime();
					Intent i = new Intent(getSelf(), WordMain.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}});
		}
	}
}
