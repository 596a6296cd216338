/*
 * Tests the word games: spelling in WordMain, WordSuccess's continue button, level wrapping, and
 * the WordYesNo timer. setUp captures the media players created through Launch.sounds and loads
 * the level set so tests know each answer. play sets the static level index, opens WordMain from
 * the menu and clicks letter buttons for the given letters. pressContinue starts WordSuccess with
 * an intent and returns the activity its continue button starts.
 */
package com.bradezo.gamespack.words_games;

import com.bradezo.gamespack.Start;

import com.bradezo.gamespack.Launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import f3.GameSettings;
import f3.SoundIds;
import f3.ViewIds;
import loader.LevelLoader;
import model.LevelSet;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class WordGamesTest {
    /**
     * The last element is the player created most recently, so it tells which sound played last.
     */
    private List<ShadowMediaPlayer> players;
    private LevelSet levels;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        players = Launch.sounds();
        levels = LevelLoader.load(context);
    }

    private WordMain play(int level, String letters) {
        // levelIndex is static and read when the activity starts, so it must be set before
        // launching.
        WordMain.levelIndex = level;
        WordMain main = (WordMain) Launch.fromMenu(ViewIds.word_main_button);
        ViewGroup panel = main.findViewById(ViewIds.letterPanel);
        for (char c : letters.toCharArray()) {
            for (int i = 0; i < panel.getChildCount(); i++) {
                Button b = (Button) panel.getChildAt(i);
                // Only the first visible button showing the letter is clicked. The break keeps it
                // to one click per letter, and a letter with no such button is skipped.
                if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals("" + c)) {
                    b.performClick();
                    break;
                }
            }
        }
        return main;
    }

    private Intent pressContinue(Intent intent) {
        WordSuccess success = Robolectric.buildActivity(WordSuccess.class, intent).setup().get();
        success.findViewById(ViewIds.continueButton).performClick();
        return shadowOf(success).getNextStartedActivity();
    }

    @Test
    public void spelledWordOpensSuccessWhoseContinueGoesToNextLevel() {
        // Spaces are stripped from level 8's word before it is spelled.
        WordMain main = play(8, levels.getLevels().get(8).getWord().replace(" ", ""));
        assertEquals(SoundIds.correct, players.get(players.size() - 1).getSourceResId());
        // Idling 500 ms lets the delayed start of the success screen happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WordSuccess.class.getName(), intent.getComponent().getClassName());
        assertEquals(WordMain.class.getName(), pressContinue(intent).getComponent().getClassName());
        assertEquals(9, WordMain.levelIndex);
    }

    @Test
    public void wrongWordIsNotAcceptedAndTappedSlotEmpties() {
        String word = levels.getLevels().get(0).getWord();
        // Level 0's word is spelled backwards, which the test expects to be rejected with the
        // wrong sound.
        WordMain main = play(0, new StringBuilder(word).reverse().toString());
        assertEquals(SoundIds.wrong, players.get(players.size() - 1).getSourceResId());
        ViewGroup slots = main.findViewById(ViewIds.slotPanel);
        assertNotNull(slots.getChildAt(0).getAnimation());
        // Even after a full second no activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivity());

        Button slot = (Button) slots.getChildAt(0);
        // Clicking a filled slot empties its text.
        slot.performClick();
        assertEquals("", slot.getText().toString());
    }

    @Test
    public void levelAdvancesAndWrapsAfterTheLast() {
        int count = levels.getCount();
        // An empty letter string just opens the level.
        play(count - 1, "");
        pressContinue(new Intent());
        // Continue from index count - 1 gives count. Opening at count shows level 0's word, and
        // continuing from there gives 1, so count - 1 goes to count and then wraps to 1.
        assertEquals(count, WordMain.levelIndex);
        ViewGroup slots = play(count, "").findViewById(ViewIds.slotPanel);
        assertEquals(levels.getLevels().get(0).getWord().length(), slots.getChildCount());
        pressContinue(new Intent());
        assertEquals(1, WordMain.levelIndex);
    }

    @Test
    public void rightAnswerGoesOnWithLessTimeAndTimeOutEnds() {
        Start start = Launch.menu();
        SharedPreferences preferences = GameSettings.preferences;
        start.findViewById(ViewIds.word_yes_no_button).performClick();
        WordYesNo quiz = (WordYesNo) Launch.next(start);
        // Opening the quiz keeps the same preferences object.
        assertSame(preferences, GameSettings.preferences);
        // Picks the right answer either way: yes when the shown index equals the target, no
        // otherwise.
        boolean match = quiz.shownIndex == quiz.targetIndex;
        quiz.findViewById(match ? ViewIds.yesButton : ViewIds.noButton).performClick();
        assertFalse(quiz.isFinishing());
        // After one right answer the limit is 4800 ms, and idling 4900 ms passes it, so the quiz
        // finishes.
        assertEquals(4800, quiz.timeLimit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void yesOnMismatchEndsTheQuiz() {
        WordYesNo quiz = (WordYesNo) Launch.fromMenu(ViewIds.word_yes_no_button);
        // Forcing different indices makes yes a wrong answer.
        quiz.targetIndex = 0;
        quiz.shownIndex = 1;
        quiz.findViewById(ViewIds.yesButton).performClick();
        assertTrue(quiz.isFinishing());
    }
}
