/*
 * Holds the menu's settings as static fields that other code assigns and reads. The class only
 * declares them, so until something sets them, each boolean is false, each scale is 0 and
 * packageName is null.
 */
package b3;

/**
 * Settings of the menu: which game buttons are shown, and how large they are.
 */
public abstract class MenuSettings {
    public static String packageName;
    /**
     * Both scales stay 0 until they are assigned.
     */
    public static float buttonWidthScale;
    public static float buttonHeightScale;
    public static boolean exitRequested;

    /**
     * Each of these switches one menu control, such as exit confirmation, the sound and effect
     * toggles, sharing or the about entry.
     */
    public static boolean showExitConfirm;
    public static boolean showSoundToggle;
    public static boolean showEffectToggle;
    public static boolean showScrollButton;
    public static boolean showBanner;
    public static boolean showRating;
    public static boolean showShare;
    public static boolean showMoreGames;
    public static boolean showFeedback;
    public static boolean showPrivacy;
    public static boolean showAbout;

    /**
     * One flag per game. Each is false until set, so a game whose flag is never assigned counts as
     * disabled.
     */
    public static boolean memoryEnabled;
    public static boolean matchEnabled;
    public static boolean repeatEnabled;
    public static boolean mahjongEnabled;
    public static boolean jigsawEnabled;
    public static boolean rotateEnabled;
    public static boolean puzzleNEnabled;
    public static boolean shapeEnabled;
    public static boolean rotateOnlyEnabled;
    public static boolean dotEnabled;
    public static boolean scratchEnabled;
    public static boolean sokobanEnabled;
    public static boolean pumpkinEnabled;
    public static boolean attackEnabled;
    public static boolean gomokuEnabled;
    public static boolean wordYesNoEnabled;
    public static boolean wordMainEnabled;
    public static boolean countEnabled;
    public static boolean isSpecificThingEnabled;
    public static boolean sumEnabled;
    public static boolean mathExpressionEnabled;
    public static boolean puzzle2248Enabled;
    public static boolean hexagonEnabled;
}
