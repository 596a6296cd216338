/*
 * Entry activity that sets up process-wide state and hands control to the Start activity without
 * showing a screen of its own. In onCreate it fills static fields of ActivityHelper, MenuSettings
 * and GameSettings: ad flags and unit ids, menu and per-game switches, shared preferences,
 * resource ids, and lists of drawable ids found by numbered name through loadDrawableIds. It then
 * reads the last rewarded-ad time to decide whether ads stay enabled, and starts Start in a new
 * task. The order matters: the package name must be set before any name lookup, and preferences
 * before the rewarded-time read. On its first onResume the activity finishes itself.
 */
package bradezo.valentine.pack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import b3.ActivityHelper;
import b3.MenuSettings;

import com.bradezo.gamespack.Start;

import f3.GameSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Has no layout; all its work happens in onCreate, and it closes on its first onResume.
 */
public class Open extends Activity {

    /**
     * Set in onCreate to the resources' configuration object; onConfigurationChanged does not
     * reassign it.
     */
    Configuration savedConfiguration;

    // Collects the ids of drawables named prefix1, prefix2, ... until the first missing one.
    private void loadDrawableIds(String prefix, List<Integer> targetList) {
        // Numbering starts at 1, so the first name looked up is prefix1 and prefix0 is never
        // checked.
        int i = 1;
        while (true) {
            // The lookup uses MenuSettings.packageName, so that field must be set before this
            // method is first called; onCreate sets it before any lookup.
            int resourceId = getResources().getIdentifier(prefix + i, "drawable", MenuSettings.packageName);
            // getIdentifier returns 0 when no such drawable exists, so the first gap ends the
            // scan: with p1, p2, p3 and p5 present but p4 absent, only the ids of p1 to p3 are
            // added.
            if (resourceId == 0) {
                break;
            }
            targetList.add(resourceId);
            i++;
        }
    }

    /**
     * Passes the change to the superclass without touching savedConfiguration or any of the static
     * settings.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait while still letting the sensor pick either portrait
        // direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // The title feature must be requested before any content is added to the window; the
        // fullscreen flag also hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        System.gc();

        savedConfiguration = getResources().getConfiguration();

        // These fields are assigned before initAds is called below, so initAds sees them;
        // adsEnabled is reset to true on every creation and may be switched off again after the
        // rewarded-time check near the end.
        ActivityHelper.adsEnabled = true;
        ActivityHelper.interstitialEnabled = true;
        ActivityHelper.bannerEnabled = true;
        ActivityHelper.testMode = false;
        ActivityHelper.interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000000";
        ActivityHelper.bannerAdUnitId = "ca-app-pub-0000000000000000/0000000000";
        ActivityHelper.rewardedAdUnitId = "ca-app-pub-0000000000000000/0000000000";
        ActivityHelper.appId = "ca-app-pub-0000000000000000~0000000000";
        
        // Has to come before the first getIdentifier call, since every drawable lookup by name in
        // this class uses this package.
        MenuSettings.packageName = "bradezo.valentine.pack";
        MenuSettings.buttonWidthScale = 1.5f;
        MenuSettings.buttonHeightScale = 1.5f;
        MenuSettings.showExitConfirm = false;
        MenuSettings.memoryEnabled = true;
        MenuSettings.showSoundToggle = true;
        MenuSettings.showEffectToggle = true;
        MenuSettings.showScrollButton = false;
        MenuSettings.showBanner = false;
        MenuSettings.showRating = true;
        MenuSettings.showShare = false;
        MenuSettings.showMoreGames = false;
        MenuSettings.showFeedback = false;
        MenuSettings.showPrivacy = false;
        MenuSettings.showAbout = true;
        // Per-game switches; attack is the only game turned off here, although its button
        // background is still assigned further down.
        MenuSettings.matchEnabled = true;
        MenuSettings.repeatEnabled = true;
        MenuSettings.mahjongEnabled = true;
        MenuSettings.jigsawEnabled = true;
        MenuSettings.rotateEnabled = true;
        MenuSettings.puzzleNEnabled = true;
        MenuSettings.shapeEnabled = true;
        MenuSettings.rotateOnlyEnabled = true;
        MenuSettings.dotEnabled = true;
        MenuSettings.scratchEnabled = true;
        MenuSettings.attackEnabled = false;
        MenuSettings.gomokuEnabled = true;
        MenuSettings.sokobanEnabled = true;
        MenuSettings.pumpkinEnabled = true;
        MenuSettings.countEnabled = true;
        MenuSettings.wordYesNoEnabled = true;
        MenuSettings.wordMainEnabled = true;
        MenuSettings.isSpecificThingEnabled = true;
        MenuSettings.sumEnabled = true;
        MenuSettings.mathExpressionEnabled = true;
        MenuSettings.puzzle2248Enabled = true;
        MenuSettings.hexagonEnabled = true;
        ActivityHelper.initAds(this);
        
        // The prefs name is set before getSharedPreferences uses it, and the editor is created
        // from the same preferences object, so writes through the editor land in that file.
        GameSettings.prefsName = "ValentineGamesPrefs";
        GameSettings.preferences = getSharedPreferences(GameSettings.prefsName, Activity.MODE_PRIVATE);
        GameSettings.editor = GameSettings.preferences.edit();

        // All GameSettings resource fields are assigned before GameSettings.init(this) is called,
        // so whatever init reads already holds these ids.
        GameSettings.cardBackId = R.drawable.ramka_correct;
        GameSettings.frameIncorrectId = R.drawable.ramka_incorrect;
        GameSettings.repeatIconId = R.drawable.repeat;
        // Seven sound resources held in a fixed array; their order is the order given here.
        GameSettings.musicTracks = new Integer[] {R.raw.win, R.raw.excellent, R.raw.good_job, R.raw.great, R.raw.perfect, R.raw.super1, R.raw.well_done};
        GameSettings.tipLayoutId = R.layout.show_tip;
        GameSettings.imageViewId = R.id.Image1;
        GameSettings.previewId = R.drawable.preview;

        GameSettings.boardBackground = R.drawable.mc;
        GameSettings.repeatIconId2 = R.drawable.repeat;
        GameSettings.player1Piece = R.drawable.p1;
        GameSettings.player2Piece = R.drawable.p2;
        GameSettings.startBackground = R.drawable.background;
        GameSettings.cardBackIdAlt = R.drawable.card_back;
        GameSettings.itemId = R.drawable.item;
        GameSettings.socobanBackgroundId = R.drawable.socoban_background;
        GameSettings.playerId = R.drawable.player;
        GameSettings.targetId = R.drawable.target;
        GameSettings.blockId = R.drawable.block;

        GameSettings.memoryButtonBackground = R.drawable.button_memory;
        GameSettings.matchButtonBackground = R.drawable.button_match;
        GameSettings.repeatButtonBackground = R.drawable.button_repeat;
        GameSettings.mahjongButtonBackground = R.drawable.button_mahjong;
        GameSettings.jigsawButtonBackground = R.drawable.button_puzzle;
        GameSettings.rotateButtonBackground = R.drawable.button_rotate_puzzle;
        GameSettings.puzzleNButtonBackground = R.drawable.button_npuzzle;
        GameSettings.shapeButtonBackground = R.drawable.button_shape;
        GameSettings.rotateOnlyButtonBackground = R.drawable.button_rotate_only;
        GameSettings.dotButtonBackground = R.drawable.button_dot;
        GameSettings.scratchButtonBackground = R.drawable.button_scratch;
        GameSettings.attackButtonBackground = R.drawable.button_attack;
        GameSettings.gomokuButtonBackground = R.drawable.button_gomoku;
        GameSettings.sokobanButtonBackground = R.drawable.button_socoban;
        GameSettings.img22Id = R.drawable.img22;
        GameSettings.countButtonBackground = R.drawable.button_count;
        GameSettings.isSpecificThingButtonBackground = R.drawable.button_is_animal;
        GameSettings.hexagonButtonBackground = R.drawable.button_hexagon;
        GameSettings.pumpkinButtonBackground = R.drawable.button_pumpkin;
        GameSettings.wordYesNoButtonBackground = R.drawable.button_word_yes_no;
        GameSettings.wordMainButtonBackground = R.drawable.button_word_main;
        GameSettings.sumButtonBackground = R.drawable.button_sum;
        GameSettings.mathExpressionButtonBackground = R.drawable.button_math_expression;
        GameSettings.puzzle2248ButtonBackground = R.drawable.button_puzzle_2248;
        GameSettings.pumpkinButtonIcon = R.drawable.pumpkin_button_icon;
        GameSettings.rotButtonIcon = R.drawable.rot_button_icon;
        GameSettings.nosButtonIcon = R.drawable.nos_button_icon;
        GameSettings.glazaButtonIcon = R.drawable.glaza_button_icon;
        GameSettings.resizeHandleIcon = R.drawable.resize_handle_icon;
        GameSettings.toolbarIcon1 = R.drawable.toolbar_icon1;
        GameSettings.toolbarIcon2 = R.drawable.toolbar_icon2;
        GameSettings.toolbarIcon3 = R.drawable.toolbar_icon3;
        GameSettings.toolbarIcon4 = R.drawable.toolbar_icon4;
        // Runs after the resource fields above but before the id lists below are built, so those
        // lists are still unset when init runs.
        GameSettings.init(this);

        // The memory cards come from an explicit list of eleven names, not from a numbered scan,
        // so both the selection and the order of the images are fixed here.
        GameSettings.memoryCardIds = new ArrayList<Integer>();
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p13", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p68", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p73", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p14", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p16", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p36", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p40", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p45", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p31", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p50", "drawable", MenuSettings.packageName));
        GameSettings.memoryCardIds.add(getResources().getIdentifier("p62", "drawable", MenuSettings.packageName));

        // Same eleven names in the same order as the memory list, held in a separate list object.
        GameSettings.matchCardIds = new ArrayList<Integer>();
        GameSettings.matchCardIds.add(getResources().getIdentifier("p13", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p68", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p73", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p14", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p16", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p36", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p40", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p45", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p31", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p50", "drawable", MenuSettings.packageName));
        GameSettings.matchCardIds.add(getResources().getIdentifier("p62", "drawable", MenuSettings.packageName));

        // Builds five numbered-name lists; each is created empty before it is filled, so
        // loadDrawableIds appends to a fresh list.
        try {
            GameSettings.pieceIds = new ArrayList<Integer>();
            GameSettings.imageIds = new ArrayList<Integer>();
            GameSettings.dotIcons = new ArrayList<Integer>();
            GameSettings.numberRedIds = new ArrayList<Integer>();
            GameSettings.numberGreenIds = new ArrayList<Integer>();
            loadDrawableIds("p", GameSettings.pieceIds);
            loadDrawableIds("img", GameSettings.imageIds);
            loadDrawableIds("n", GameSettings.dotIcons);
            loadDrawableIds("nred", GameSettings.numberRedIds);
            loadDrawableIds("ngreen", GameSettings.numberGreenIds);
        } catch (Exception ex) {
            // On any exception the five lists are replaced with new empty ones and filled again,
            // so a list left partly filled by the first pass is dropped; an exception in this
            // second pass is not caught and leaves onCreate.
            System.gc();
            GameSettings.pieceIds = new ArrayList<Integer>();
            GameSettings.imageIds = new ArrayList<Integer>();
            GameSettings.dotIcons = new ArrayList<Integer>();
            GameSettings.numberRedIds = new ArrayList<Integer>();
            GameSettings.numberGreenIds = new ArrayList<Integer>();
            loadDrawableIds("p", GameSettings.pieceIds);
            loadDrawableIds("img", GameSettings.imageIds);
            loadDrawableIds("n", GameSettings.dotIcons);
            loadDrawableIds("nred", GameSettings.numberRedIds);
            loadDrawableIds("ngreen", GameSettings.numberGreenIds);
        }

        // These two lists are built outside the try block, so a failure here is not retried.
        GameSettings.enemyImages = new ArrayList<Integer>();
        loadDrawableIds("enemy", GameSettings.enemyImages);
        GameSettings.ballDrawables = new ArrayList<Integer>();
        loadDrawableIds("ball", GameSettings.ballDrawables);

        // Defaults to 0 when no reward time has been stored.
        ActivityHelper.lastRewardedTime = GameSettings.preferences.getLong("LastRewardedTime", 0);
        // Math.abs also covers a stored time later than the current clock. With the default 0 the
        // difference is the full current epoch time in milliseconds, so ads stay enabled unless
        // rewardInterval is larger than that; a reward stored less than rewardInterval
        // milliseconds ago turns ads off.
        if (Math.abs(Calendar.getInstance().getTime().getTime() - ActivityHelper.lastRewardedTime) < ActivityHelper.rewardInterval) {
            ActivityHelper.adsEnabled = false;
        }

        // Start is launched in a new task, and this activity then closes itself in onResume.
        Intent intent = new Intent(this, Start.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreate right away, so this activity finishes as soon as it is first
        // resumed.
        finish();
    }
}
