package model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * One level of the spelling game: a word and the drawable name of its picture.
 */
public class Level {
    private static final int LETTER_COUNT = 16;

    private final String word;
    private final String imageName;
    private final String[] slotWords;
    private String[] letters;

    public Level(String word, String imageName) {
        this.word = word;
        this.imageName = imageName;
        slotWords = word.split("");
    }

    public String getWord() {
        return word;
    }

    public String getImageName() {
        return imageName;
    }

    // The word's characters, one a slot; a space stays " ".
    public String[] getSlotWords() {
        return slotWords;
    }

    // The word's letters and letters of the alphabet, shuffled, for two rows of eight buttons.
    // Made once, so that every call gives the same letters.
    public String[] getLetters(String alphabet) {
        if (letters == null) {
            Random random = new Random();
            List<String> list = new ArrayList<>();
            for (String slot : slotWords) {
                if (!slot.equals(" ")) {
                    list.add(slot);
                }
            }
            while (list.size() < LETTER_COUNT) {
                list.add(String.valueOf(alphabet.charAt(random.nextInt(alphabet.length()))));
            }
            Collections.shuffle(list, random);
            letters = list.toArray(new String[0]);
        }
        return letters;
    }
}
