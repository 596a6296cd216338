/*
 * Runs a yes/no picture quiz on the word game's level set. onCreate loads the levels and the
 * animal list, reuses the word game's layout with its timer hidden, then starts a round. nextRound
 * shows a random level's drawable and sets isAnimal. The shared click handler then either starts
 * another round or closes the activity.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradezo.gamespack.words_games.WordYesNo;

import b3.MenuSettings;

import f3.LayoutIds;
import f3.StringIds;
import f3.ViewIds;

import model.Level;
import model.LevelSet;

import loader.LevelLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Quiz asking whether the picture shown is an animal: a right answer shows
 * another picture, a wrong one ends the quiz. The animals are the words listed
 * in animals_en.json, beside the word list.
 */
public class IsSpecificThing extends Activity
{
	private LevelSet wordList;
	/**
	 * Words read from animals_en.json, compared exactly with each level's word, so any spelling or
	 * case difference counts as not an animal.
	 */
	private final List<String> animals = new ArrayList<>();
	private ImageView picture;
	private final Random random = new Random();
	/**
	 * Answer for the picture on screen; nextRound sets it and the click handler reads it.
	 */
	boolean isAnimal;

	void nextRound()
	{
		// The same level can come up twice in a row; nextInt throws if the count is zero.
		Level level = wordList.getLevels().get(random.nextInt(wordList.getCount()));
		isAnimal = animals.contains(level.getWord());
		int imageId = getResources().getIdentifier(level.getImageName(), "drawable", MenuSettings.packageName);
		picture.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.word_yesno_layout);
		try {
			wordList = LevelLoader.load(this);
			InputStream in = getAssets().open("animals_en.json");
			// The \A delimiter makes the whole stream one token, so next() returns the full file;
			// an empty file makes it throw NoSuchElementException instead.
			JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < list.length(); i++)
				animals.add(list.getString(i));
			in.close();
		} catch (JSONException | IOException e) {
			throw new RuntimeException(e);
		}
		picture = findViewById(ViewIds.pictureView);
		TextView question = findViewById(ViewIds.wordText);
		question.setText(StringIds.isSpecificThingQuestion);
		findViewById(ViewIds.timerBar).setVisibility(View.GONE);
		// the panels, the buttons and the question sized as the word game sizes them
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int buttonSize = WordYesNo.buttonSize(getResources());
		// The text is two thirds of a button high, converted from pixels to the sp units
		// setTextSize(float) takes: buttonSize 180 at density 3 gives 120 / 3 = 40.
		question.setTextSize((buttonSize - buttonSize/3) / dm.density);
		// Four button heights are kept for the panels below: a 1920-pixel screen with 180-pixel
		// buttons leaves 1200 for the picture.
		findViewById(ViewIds.mainPanel).getLayoutParams().height = dm.heightPixels - 4*buttonSize;
		findViewById(ViewIds.buttonPanel).getLayoutParams().height = buttonSize/2;
		findViewById(ViewIds.slotPanel).getLayoutParams().height = buttonSize;
		findViewById(ViewIds.letterPanel).getLayoutParams().height = buttonSize;
		for (int id : new int[] {ViewIds.yesButton, ViewIds.noButton})
			findViewById(id).getLayoutParams().width = findViewById(id).getLayoutParams().height = buttonSize;
		View.OnClickListener answer = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((v.getId() == ViewIds.yesButton) == isAnimal)
					nextRound();
				else
					finish();
			}
		};
		findViewById(ViewIds.yesButton).setOnClickListener(answer);
		findViewById(ViewIds.noButton).setOnClickListener(answer);
		// Called last because nextRound draws into picture, which is found above.
		nextRound();
	}
}
