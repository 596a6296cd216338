/*
 * Holds app-wide static state: the preferences and editor that Prefs uses, the sound switches,
 * lists and ids of game resources, and four bitmaps. init is the only method here, and it sets
 * just the win and lose bitmaps. Every other field keeps Java's default (false, 0 or null) until
 * outside code assigns it.
 */
package f3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;

import bradezo.valentine.pack.R;

/**
 * The app's settings: the preferences, the sound switches, and the resources the games share.
 */
public abstract class GameSettings {

    // State of a hexagon board cell.
    public enum CellState {
        /**
         * HexagonCell starts in STATE_NO_COLOR and refresh returns it there. isFilled counts
         * STATE_HAS_COLOR and STATE_NEED_ELIMINATE but not STATE_TEMP_COLOR.
         */
        STATE_NO_COLOR, STATE_TEMP_COLOR, STATE_HAS_COLOR, STATE_NEED_ELIMINATE
    }

    public static String prefsName;
    /**
     * Prefs reads through preferences and writes through editor with a commit on each save. Both
     * must be assigned before Prefs is used, or its calls throw NullPointerException.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    public static boolean soundEnabled;
    public static boolean isEffectOn;
    public static Integer[] musicTracks;

    /**
     * These lists stay null until assigned, so reading them earlier fails.
     */
    public static List<Integer> pieceIds;
    public static List<Integer> imageIds;
    public static List<Integer> numberRedIds;
    public static List<Integer> numberGreenIds;
    public static List<Integer> memoryCardIds;
    public static List<Integer> matchCardIds;
    public static List<Integer> dotIcons;
    public static List<Integer> enemyImages;
    public static List<Integer> ballDrawables;

    public static int tipLayoutId;
    public static int imageViewId;
    public static int previewId;

    public static int cardBackId;
    public static int cardBackIdAlt;
    public static int frameIncorrectId;
    public static int repeatIconId;
    public static int repeatIconId2;
    public static int img22Id;
    public static int player1Piece;
    public static int player2Piece;
    public static int boardBackground;
    /**
     * itemId, socobanBackgroundId, playerId, targetId and blockId are decoded by the SokobanView
     * constructor as box, background, player, target and wall. They must hold valid drawable ids
     * before that view is built.
     */
    public static int itemId;
    public static int socobanBackgroundId;
    public static int playerId;
    public static int targetId;
    public static int blockId;
    public static int unlockedBackground;

    public static int pumpkinButtonIcon;
    public static int rotButtonIcon;
    public static int nosButtonIcon;
    public static int glazaButtonIcon;
    public static int resizeHandleIcon;
    public static int toolbarIcon1;
    public static int toolbarIcon2;
    public static int toolbarIcon3;
    public static int toolbarIcon4;

    public static int startBackground;
    public static int memoryButtonBackground;
    public static int matchButtonBackground;
    public static int repeatButtonBackground;
    public static int mahjongButtonBackground;
    public static int jigsawButtonBackground;
    public static int rotateButtonBackground;
    public static int puzzleNButtonBackground;
    public static int shapeButtonBackground;
    public static int rotateOnlyButtonBackground;
    public static int dotButtonBackground;
    public static int scratchButtonBackground;
    public static int sokobanButtonBackground;
    public static int pumpkinButtonBackground;
    public static int attackButtonBackground;
    public static int gomokuButtonBackground;
    public static int wordYesNoButtonBackground;
    public static int wordMainButtonBackground;
    public static int countButtonBackground;
    public static int isSpecificThingButtonBackground;
    public static int sumButtonBackground;
    public static int mathExpressionButtonBackground;
    public static int puzzle2248ButtonBackground;
    public static int hexagonButtonBackground;

    /**
     * scratchBitmap and elephantBitmap are never set here and stay null unless other code assigns
     * them.
     */
    public static Bitmap scratchBitmap;
    public static Bitmap elephantBitmap;
    public static Bitmap winBitmap;
    public static Bitmap loseBitmap;

    // Makes the pictures the games show when a level is won or lost.
    public static void init(Context context) {
        // Each call decodes both pictures again and replaces the bitmaps held before.
        winBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.win_picture);
        loseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lose_picture);
    }
}
