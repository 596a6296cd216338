/*
 * Plays the yes/no picture quiz from the menu. It first checks that the question and both answer
 * buttons have a height and end inside the window. It then answers 30 rounds correctly by reading
 * the public isAnimal flag, and finally gives one wrong answer, which must finish the activity.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.*;

import android.view.View;

import f3.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IsSpecificThingTest {

    @Test
    public void rightAnswersGoOnAndAWrongOneEnds() {
        IsSpecificThing quiz = (IsSpecificThing) Launch.fromMenu(ViewIds.is_specific_thing_button);
        // the question and both answers are on screen, below the picture
        int[] at = new int[2];
        for (int id : new int[] {ViewIds.wordText, ViewIds.yesButton, ViewIds.noButton}) {
            View view = quiz.findViewById(id);
            view.getLocationInWindow(at);
            // The top of the view in the window plus its height must not pass the bottom of the
            // decor view.
            assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= quiz.getWindow().getDecorView().getHeight());
        }
        boolean animalSeen = false, otherSeen = false;
        // Thirty rounds are meant to show both kinds of question; the test fails if the random
        // questions are all of one kind.
        for (int i = 0; i < 30; i++) {
            animalSeen |= quiz.isAnimal;
            otherSeen |= !quiz.isAnimal;
            quiz.findViewById(quiz.isAnimal ? ViewIds.yesButton : ViewIds.noButton).performClick();
            assertFalse(quiz.isFinishing());
        }
        assertTrue(animalSeen && otherSeen);
        // Tapping the opposite button gives the wrong answer.
        quiz.findViewById(quiz.isAnimal ? ViewIds.noButton : ViewIds.yesButton).performClick();
        assertTrue(quiz.isFinishing());
    }
}
