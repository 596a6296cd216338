/*
 * Gives shorter names to the app's string resources. Each constant copies the id of the string
 * resource of the same name from the app's generated R class, so code in this package can refer to
 * the strings through StringIds.
 */
package f3;

import bradezo.valentine.pack.R;

public abstract class StringIds {
    /**
     * Each value is an int resource id, not the text itself; pass it to a Context, for example
     * getString, to get the localized string.
     */
    public static final int BEST_SCORE_LABEL = R.string.BEST_SCORE_LABEL;
    public static final int GAME_OVER_MESSAGE = R.string.GAME_OVER_MESSAGE;
    public static final int GAME_OVER_TITLE = R.string.GAME_OVER_TITLE;
    /**
     * This is the id of a string resource that happens to be called Level, not the model.Level
     * class.
     */
    public static final int Level = R.string.Level;
    public static final int MESSAGE = R.string.MESSAGE;
    public static final int OK = R.string.OK;
    public static final int QUIT_BUTTON = R.string.QUIT_BUTTON;
    public static final int RESTART_BUTTON = R.string.RESTART_BUTTON;
    public static final int SCORE_LABEL = R.string.SCORE_LABEL;
    public static final int TITLE = R.string.TITLE;
    public static final int boardSizeTitle = R.string.boardSizeTitle;
    public static final int dialogButton = R.string.dialogButton;
    public static final int exitCancel = R.string.exitCancel;
    public static final int exitConfirm = R.string.exitConfirm;
    public static final int exitPrompt = R.string.exitPrompt;
    public static final int exitQuestion = R.string.exitQuestion;
    public static final int exit_message = R.string.exit_message;
    public static final int imageSaved = R.string.imageSaved;
    public static final int no = R.string.no;
    public static final int targetLabel = R.string.targetLabel;
    public static final int yes = R.string.yes;
    public static final int isSpecificThingQuestion = R.string.isSpecificThingQuestion;
}
