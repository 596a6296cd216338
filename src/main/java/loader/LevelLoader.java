/*
 * Loads the spelling game's levels from the asset levels_en.json into a LevelSet. It builds one
 * Level per entry of the levels array, keeping their order, and passes the file's alphabet along
 * for the letter buttons.
 */
package loader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import model.Level;
import model.LevelSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the word list, levels_en.json in the app's assets:
 * {"alphabet": "A..Z", "levels": [{"word": "CAT", "image": "cat"}, ...]}.
 */
public class LevelLoader {

    public static LevelSet load(Context context) throws JSONException, IOException {
        InputStream in = context.getAssets().open("levels_en.json");
        // With the \A delimiter, next() returns the whole stream as one token, so the entire file
        // is parsed at once; an empty file makes next() throw NoSuchElementException.
        JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        JSONArray items = json.getJSONArray("levels");
        List<Level> levels = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // getString throws JSONException when an entry lacks word or image, which fails the
            // whole load.
            levels.add(new Level(item.getString("word"), item.getString("image")));
        }
        return new LevelSet(json.getString("alphabet"), levels);
    }
}
