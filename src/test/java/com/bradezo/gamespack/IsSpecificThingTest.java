package com.bradezo.gamespack;

import static org.junit.Assert.*;

import b3.MenuSettings;
import f3.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IsSpecificThingTest {

    @Test
    public void rightAnswersGoOnAndAWrongOneEnds() {
        MenuSettings.packageName = "bradezo.valentine.pack";
        IsSpecificThing quiz = Robolectric.buildActivity(IsSpecificThing.class).setup().get();
        boolean animalSeen = false, otherSeen = false;
        for (int i = 0; i < 30; i++) {
            animalSeen |= quiz.isAnimal;
            otherSeen |= !quiz.isAnimal;
            quiz.findViewById(quiz.isAnimal ? ViewIds.yesButton : ViewIds.noButton).performClick();
            assertFalse(quiz.isFinishing());
        }
        assertTrue(animalSeen && otherSeen);
        quiz.findViewById(quiz.isAnimal ? ViewIds.noButton : ViewIds.yesButton).performClick();
        assertTrue(quiz.isFinishing());
    }
}
