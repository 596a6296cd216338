/*
 * Builds the app's game-picker menu. onCreate copies each game's saved progress and the sound and
 * effect flags from GameSettings.preferences into static fields, then wires, animates, skins and
 * sizes one button per game, hiding any game that MenuSettings switches off. A tap goes through
 * onClick, which drops fast repeat taps and then either opens the levels activity with a GameType
 * ordinal as the "Game" extra or opens a game activity directly. The sound and effect toggles flip
 * shared GameSettings flags, and onDestroy writes those flags back. The static helpers at the end
 * let other activities size and load a banner ad, and pass pause, resume and destroy on to it.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import b3.ActivityHelper;
import b3.MenuSettings;
import b3.DisplayHelper;
import b3.ScreenSizes;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.dot_game.DotMain;
import com.bradezo.gamespack.gomoku.GomokuMain;
import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;
import com.bradezo.gamespack.hexagon.Hexagon;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.math_expression.MathExpressionActivity;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.pumpkin.PumpkinMain;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle2248.Puzzle2248Activity;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.scratch.ScratchMain;
import com.bradezo.gamespack.shape.ShapeMain;
import com.bradezo.gamespack.sokoban.SokobanMain;
import com.bradezo.gamespack.sum_game.SumActivity;
import com.bradezo.gamespack.words_games.WordMain;
import com.bradezo.gamespack.words_games.WordYesNo;

import f3.AnimationIds;
import f3.BoolIds;
import f3.DrawableIds;
import f3.GameSettings;
import f3.ViewIds;
import f3.LayoutIds;
import f3.StringIds;

/**
 * Serves as the click listener only for the game buttons. The sound, effect and scroll-down
 * buttons are given method references instead, so onClick never sees them and they skip its
 * one-second tap filter.
 */
public class Start extends Activity implements View.OnClickListener {

    /*
	 * enum GameType to use with Intent extras
	 * */
    public enum GameType {
        /**
         * onClick puts ordinal() into the "Game" extra, so levels receives a position rather than
         * a name. Inserting or reordering constants changes those numbers: COUNT is ordinal 11 as
         * declared, and MEMORY is 0.
         */
        MEMORY, JIGSAW, ROTATE, SHAPE, MATCH, REPEAT, SOCOBAN, ATTACK, MAHJONG, PUZZLE_N, ROTATE_ONLY, COUNT;
    }

    /* Animations */
    Animation slideInAnimation;
    /**
     * Together with slideInAnimation above, these four are loaded once in onCreate. Each instance
     * is then started on several views, so the buttons that share one object play it with the same
     * timing.
     */
    Animation fadeInAnimation;
    Animation zoomInAnimation;
    Animation bounceAnimation;
    Animation rotateAnimation;

    /* Views */
    View memoryButton;
    /**
     * There is one view per game, each paired with a MenuSettings flag. A disabled game's view is
     * still looked up, but it is set to GONE and never gets a listener, a background or a size.
     */
    View matchButton;
    View repeatButton;
    View jigsawButton;
    View rotateButton;
    View shapeButton;
    View mahjongButton;
    View sokobanButton;
    View dotButton;
    View scratchButton;
    View attackButton;
    View pumpkinButton;
    View puzzleNButton;
    View rotateOnlyButton;
    View gomokuButton;
    View wordYesNoButton;
    View countButton;
    View wordMainButton;
    View mathExpressionButton;
    View sumButton;
    View isSpecificThingButton;
    View puzzle2248Button;
    View hexagonButton;
    /**
     * Root of start_layout. Its background is set from GameSettings.startBackground whichever
     * games are enabled.
     */
    RelativeLayout rootLayout;
    /**
     * Scrolled by scrollDown in steps of two thirds of the screen width.
     */
    ScrollView scrollView;

    /* Sound and effect toggles */
    private Button soundButton;
    /**
     * After onCreate, only toggleSound and toggleEffects change the backgrounds of these two
     * buttons.
     */
    private Button effectButton;

    /* Screen Related */
    Configuration configuration;
    /**
     * Static, so it keeps the value read by the most recent onCreate. It chooses between 90 dp and
     * 50 dp for the square control buttons.
     */
    static boolean isLargeScreen;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Activity requires the super call first, before any window or content work.
        super.onCreate(savedInstanceState);

        // Pins the menu to portrait, either way up according to the sensor. widthPixels, used for
        // all sizes below, is therefore the portrait width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // clean the garbage before loading bitmaps
        System.gc();

        // i is reused: first as the loop index over the level arrays, later as the base button
        // size in pixels.
        int i;

        // get settings for sound and effects
        GameSettings.soundEnabled = GameSettings.preferences.getBoolean("SoundIsOn",
                true);
        // Both flags default to true when nothing has been stored yet, as on a first launch.
        // onDestroy writes them back under these same keys.
        GameSettings.isEffectOn = GameSettings.preferences.getBoolean(
                "EffectIsOn", true);


        configuration = getResources().getConfiguration();
        // Must run before every findViewById below; without a content view those lookups find
        // nothing.
        setContentView(LayoutIds.start_layout);
        // large_screens is a boolean resource, so the device's resource qualifiers decide whether
        // the large 90 dp control size is used.
        isLargeScreen = getResources().getBoolean(BoolIds.large_screens);

        // get saved levels and best tries
        //=====Memory game=======
        MemoryMain.bestTries = new int[MemoryMain.levelSizes.length];
        // Missing keys read as 0, so on a fresh install every game starts at level 0 with all best
        // values at 0.
        MemoryMain.highestLevel = GameSettings.preferences.getInt("LastOpenLevel",
                0);
        // The keys are 1-based while the array is 0-based. With three level sizes, BestScoreLevel1
        // to BestScoreLevel3 fill bestTries[0] to bestTries[2]. The array length follows
        // levelSizes, so adding a level adds a key.
        for (i = 0; i < MemoryMain.levelSizes.length; i++) {
            // init best tries' indexes for memory
            MemoryMain.bestTries[i] = GameSettings.preferences.getInt("BestScoreLevel"
                    + (i + 1), 0);
        }
        //=====Match game=======
        MatchMain.bestScores = new int[MatchMain.levelSizes.length];
        // Match uses its own "Match" key prefix, so its values never mix with Memory's keys.
        MatchMain.lastOpenLevel = GameSettings.preferences.getInt("MatchLastOpenLevel",
                0);
        // Same 1-based scheme as Memory: MatchBestScoreLevel1 lands in bestScores[0].
        for (i = 0; i < MatchMain.levelSizes.length; i++) {
            // init best scores' indexes for match
            MatchMain.bestScores[i] = GameSettings.preferences.getInt("MatchBestScoreLevel"
                    + (i + 1), 0);
        }
        //=====Repeat game=======
        RepeatMain.highestLevel = GameSettings.preferences.getInt("RepeatLastOpenLevel",
                0);
        //=====Mahjong game=======
        MahjongMain.maxOpenLevel = GameSettings.preferences.getInt("MahjongLastOpenLevel",
                0);
        //=====Jigsaw game=======
        PuzzleMain.maxLevel = GameSettings.preferences.getInt("JigsawLastOpenLevel",
                0);
        //=====RotatePuzzle game=======
        RotatePuzzleMain.maxUnlockedLevel = GameSettings.preferences.getInt("RotateJigsawLastOpenLevel",
                0);
        //=====Shape game=======
        ShapeMain.maxLevel = GameSettings.preferences.getInt("ShapeLastOpenLevel",
                0);
        //=====Rotate game=======
        RotateMain.maxLevel = GameSettings.preferences.getInt("RotateLastOpenLevel",
                0);
        //=====Sokoban game=======
        SokobanMain.lastOpenLevel = GameSettings.preferences.getInt("SokobanLastOpenLevel",
                0);
        //=====Attack game=======
        HalloweenAttackMain.highestLevel = GameSettings.preferences.getInt("AttackLastOpenLevel",
                0);
        //=====Count game=======
        BallColorMain.highestLevel = GameSettings.preferences.getInt("CountLastOpenLevel",
                0);
        //=====8 Puzzle game=======
        Puzzle8Main.lastOpenLevel = GameSettings.preferences.getInt("Puzzle8LastOpenLevel",
                0);
        // load animations
        slideInAnimation = AnimationUtils.loadAnimation(this,
                AnimationIds.slide_in_animation);
        // Loading needs a Context, so it happens here once the activity exists. The five
        // animations are then handed out in a repeating slide, fade, zoom, bounce, rotate order
        // down most of the button list.
        fadeInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.fade_in_animation);
        zoomInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.zoom_in_animation);
        bounceAnimation = AnimationUtils.loadAnimation(this, AnimationIds.bounce_in_animation);
        rotateAnimation = AnimationUtils.loadAnimation(this, AnimationIds.rotate_in_animation);

        // start_root later receives the screen background from GameSettings.
        rootLayout = findViewById(ViewIds.start_root);
        // create necessary objects for games' buttons
        // memory
        memoryButton = findViewById(ViewIds.memory_button);
        // Every game button follows this pattern. When enabled, it gets this activity as its
        // listener and an entry animation. When disabled, it becomes GONE, so it takes no space in
        // the layout, and the background and size steps below skip it as well.
        if (MenuSettings.memoryEnabled)
        {
            // Routing to this activity means the press arrives in onClick, which identifies the
            // button by its view id.
            memoryButton.setOnClickListener(this);
        	// start animation
            memoryButton.startAnimation(slideInAnimation);
        } else
        {
        	memoryButton.setVisibility(View.GONE);
        }

        // match
        matchButton = findViewById(ViewIds.match_button);
        // Only the entry animation differs from the memory block; the match button later opens
        // levels with GameType.MATCH.
        if (MenuSettings.matchEnabled)
        {
            matchButton.setOnClickListener(this);
            matchButton.startAnimation(fadeInAnimation);
        } else
        {
        	matchButton.setVisibility(View.GONE);
        }

        // repeat
        repeatButton = findViewById(ViewIds.repeat_button);
        // The repeat button's saved progress comes from RepeatLastOpenLevel, read above into
        // RepeatMain.highestLevel.
        if (MenuSettings.repeatEnabled)
        {
            repeatButton.setOnClickListener(this);
        	// start animation
            repeatButton.startAnimation(zoomInAnimation);
        } else
        {
        	repeatButton.setVisibility(View.GONE);
        }

        // mahjong
        mahjongButton = findViewById(ViewIds.mahjong_button);
        // The mahjong button opens levels with GameType.MAHJONG; its progress is read from
        // MahjongLastOpenLevel.
        if (MenuSettings.mahjongEnabled)
        {
            mahjongButton.setOnClickListener(this);
            mahjongButton.startAnimation(bounceAnimation);
        } else
        {
        	mahjongButton.setVisibility(View.GONE);
        }

        // jigsaw
        jigsawButton = findViewById(ViewIds.jigsaw_button);
        // The jigsaw button maps to GameType.JIGSAW, whose progress is read into
        // PuzzleMain.maxLevel.
        if (MenuSettings.jigsawEnabled)
        {
            jigsawButton.setOnClickListener(this);
            jigsawButton.startAnimation(rotateAnimation);
        } else
        {
        	jigsawButton.setVisibility(View.GONE);
        }

        // rotate
        rotateButton = findViewById(ViewIds.rotate_button);
        if (MenuSettings.rotateEnabled)
        {
            rotateButton.setOnClickListener(this);
        	// start animation
            rotateButton.startAnimation(slideInAnimation);
        } else
        {
        	rotateButton.setVisibility(View.GONE);
        }

        // puzzle n
        puzzleNButton = findViewById(ViewIds.puzzle_n_button);
        // The puzzle N button maps to GameType.PUZZLE_N in onClick.
        if (MenuSettings.puzzleNEnabled)
        {
        	puzzleNButton.setOnClickListener(this);
        	puzzleNButton.startAnimation(fadeInAnimation);
        } else
        {
        	puzzleNButton.setVisibility(View.GONE);
        }

        // shape
        shapeButton = findViewById(ViewIds.shape_button);
        if (MenuSettings.shapeEnabled)
        {
        	shapeButton.setOnClickListener(this);
        	shapeButton.startAnimation(zoomInAnimation);
        } else
        {
        	shapeButton.setVisibility(View.GONE);
        }

        //rotate only
        rotateOnlyButton = findViewById(ViewIds.rotate_only_button);
        // Rotate-only uses GameType.ROTATE_ONLY, which differs from ROTATE, so levels receives two
        // separate game numbers for these buttons.
        if (MenuSettings.rotateOnlyEnabled)
        {
        	rotateOnlyButton.setOnClickListener(this);
        	rotateOnlyButton.startAnimation(bounceAnimation);
        } else
        {
        	rotateOnlyButton.setVisibility(View.GONE);
        }

        // dot
        dotButton = findViewById(ViewIds.dot_button);
        // Like scratch, gomoku, pumpkin, the two word games, count-free math and sum,
        // is-specific-thing, 2248 and hexagon, the dot button opens its activity directly in
        // onClick, with no level screen and no "Game" extra.
        if (MenuSettings.dotEnabled)
        {
            dotButton.setOnClickListener(this);
            dotButton.startAnimation(rotateAnimation);
        } else
        {
        	dotButton.setVisibility(View.GONE);
        }

        // scratch
        scratchButton = findViewById(ViewIds.scratch_button);
        if (MenuSettings.scratchEnabled)
        {
            scratchButton.setOnClickListener(this);
            scratchButton.startAnimation(slideInAnimation);
        } else
        {
        	scratchButton.setVisibility(View.GONE);
        }

        // sokoban
        sokobanButton = findViewById(ViewIds.sokoban_button);
        // Sokoban maps to the SOCOBAN constant, spelled that way in GameType.
        if (MenuSettings.sokobanEnabled)
        {
            sokobanButton.setOnClickListener(this);
        	sokobanButton.startAnimation(fadeInAnimation);
        } else
        {
        	sokobanButton.setVisibility(View.GONE);
        }

        // pumpkin
        pumpkinButton = findViewById(ViewIds.pumpkin_button);
        if (MenuSettings.pumpkinEnabled)
        {
        	pumpkinButton.setOnClickListener(this);
        	pumpkinButton.startAnimation(zoomInAnimation);
        } else
        {
        	pumpkinButton.setVisibility(View.GONE);
        }

        // attack
        attackButton = findViewById(ViewIds.attack_button);
        // The attack button opens levels with GameType.ATTACK; its progress is read from
        // AttackLastOpenLevel into HalloweenAttackMain.highestLevel.
        if (MenuSettings.attackEnabled)
        {
            attackButton.setOnClickListener(this);
            attackButton.startAnimation(bounceAnimation);
        } else
        {
        	attackButton.setVisibility(View.GONE);
        }

        // gomoku
        gomokuButton = findViewById(ViewIds.gomoku_button);
        if (MenuSettings.gomokuEnabled)
        {
            gomokuButton.setOnClickListener(this);
            gomokuButton.startAnimation(rotateAnimation);
        } else
        {
        	gomokuButton.setVisibility(View.GONE);
        }

        // word yes-no
        wordYesNoButton = findViewById(ViewIds.word_yes_no_button);
        if (MenuSettings.wordYesNoEnabled)
        {
            wordYesNoButton.setOnClickListener(this);
            wordYesNoButton.startAnimation(slideInAnimation);
        } else
        {
        	wordYesNoButton.setVisibility(View.GONE);
        }

        // word main button
        wordMainButton = findViewById(ViewIds.word_main_button);
        if (MenuSettings.wordMainEnabled)
        {
            wordMainButton.setOnClickListener(this);
            wordMainButton.startAnimation(fadeInAnimation);
        } else
        {
            wordMainButton.setVisibility(View.GONE);
        }

        //count button
        countButton = findViewById(ViewIds.count_button);
        // The count button sends GameType.COUNT, whose progress comes from CountLastOpenLevel and
        // is stored in BallColorMain.highestLevel.
        if (MenuSettings.countEnabled)
        {
        	countButton.setOnClickListener(this);
        	countButton.startAnimation(zoomInAnimation);
        } else
        {
            countButton.setVisibility(View.GONE);
        }

        // is-specific-thing button
        isSpecificThingButton = findViewById(ViewIds.is_specific_thing_button);
        // The activity opened by this button, IsSpecificThing, has no import, so it resolves
        // within this package.
        if (MenuSettings.isSpecificThingEnabled)
        {
            isSpecificThingButton.setOnClickListener(this);
            isSpecificThingButton.startAnimation(bounceAnimation);
        } else
        {
            isSpecificThingButton.setVisibility(View.GONE);
        }

        // sum button
        sumButton = findViewById(ViewIds.sum_button);
        if (MenuSettings.sumEnabled)
        {
        	sumButton.setOnClickListener(this);
        	sumButton.startAnimation(rotateAnimation);
        } else
        {
            sumButton.setVisibility(View.GONE);
        }

        // math expression button
        mathExpressionButton = findViewById(ViewIds.math_expression_button);
        if (MenuSettings.mathExpressionEnabled)
        {
            mathExpressionButton.setOnClickListener(this);
            mathExpressionButton.startAnimation(bounceAnimation);
        } else
        {
            mathExpressionButton.setVisibility(View.GONE);
        }

        // 2248 puzzle button
        puzzle2248Button = findViewById(ViewIds.puzzle_2248_button);
        if (MenuSettings.puzzle2248Enabled)
        {
            puzzle2248Button.setOnClickListener(this);
            puzzle2248Button.startAnimation(bounceAnimation);
        } else
        {
            puzzle2248Button.setVisibility(View.GONE);
        }

        // hexagon button
        hexagonButton = findViewById(ViewIds.hexagon_button);
        if (MenuSettings.hexagonEnabled)
        {
            hexagonButton.setOnClickListener(this);
            hexagonButton.startAnimation(rotateAnimation);
        } else
        {
            hexagonButton.setVisibility(View.GONE);
        }

        // set background/icon for each button
        // memory
        if (MenuSettings.memoryEnabled) memoryButton.setBackgroundResource(GameSettings.memoryButtonBackground);
        // match
        if (MenuSettings.matchEnabled) matchButton.setBackgroundResource(GameSettings.matchButtonBackground);
        // repeat
        if (MenuSettings.repeatEnabled) repeatButton.setBackgroundResource(GameSettings.repeatButtonBackground);
        // mahjong
        if (MenuSettings.mahjongEnabled) mahjongButton.setBackgroundResource(GameSettings.mahjongButtonBackground);
        // jigsaw
        if (MenuSettings.jigsawEnabled) jigsawButton.setBackgroundResource(GameSettings.jigsawButtonBackground);
        // rotate
        if (MenuSettings.rotateEnabled) rotateButton.setBackgroundResource(GameSettings.rotateButtonBackground);
        // puzzle n
        if (MenuSettings.puzzleNEnabled) puzzleNButton.setBackgroundResource(GameSettings.puzzleNButtonBackground);
        // shape
        if (MenuSettings.shapeEnabled) shapeButton.setBackgroundResource(GameSettings.shapeButtonBackground);
        // rotate only
        if (MenuSettings.rotateOnlyEnabled) rotateOnlyButton.setBackgroundResource(GameSettings.rotateOnlyButtonBackground);
        // dot
        if (MenuSettings.dotEnabled) dotButton.setBackgroundResource(GameSettings.dotButtonBackground);
        // scratch
        if (MenuSettings.scratchEnabled) scratchButton.setBackgroundResource(GameSettings.scratchButtonBackground);
        // attack
        if (MenuSettings.attackEnabled) attackButton.setBackgroundResource(GameSettings.attackButtonBackground);
        // gomoku
        if (MenuSettings.gomokuEnabled) gomokuButton.setBackgroundResource(GameSettings.gomokuButtonBackground);
        // sokoban
        if (MenuSettings.sokobanEnabled) sokobanButton.setBackgroundResource(GameSettings.sokobanButtonBackground);
        // count
        if (MenuSettings.countEnabled) countButton.setBackgroundResource(GameSettings.countButtonBackground);
        // word yes no
        if (MenuSettings.wordYesNoEnabled) wordYesNoButton.setBackgroundResource(GameSettings.wordYesNoButtonBackground);
        // pumpkin button
        if (MenuSettings.pumpkinEnabled) pumpkinButton.setBackgroundResource(GameSettings.pumpkinButtonBackground);
        // word main button
        if (MenuSettings.wordMainEnabled) wordMainButton.setBackgroundResource(GameSettings.wordMainButtonBackground);
        // screen background
        rootLayout.setBackgroundResource(GameSettings.startBackground);
        // is-specific-thing button
        if (MenuSettings.isSpecificThingEnabled) isSpecificThingButton.setBackgroundResource(GameSettings.isSpecificThingButtonBackground);
        // sum button
        if (MenuSettings.sumEnabled) sumButton.setBackgroundResource(GameSettings.sumButtonBackground);
        // math expression button
        if (MenuSettings.mathExpressionEnabled) mathExpressionButton.setBackgroundResource(GameSettings.mathExpressionButtonBackground);
        // 2248 puzzle button
        if (MenuSettings.puzzle2248Enabled) puzzle2248Button.setBackgroundResource(GameSettings.puzzle2248ButtonBackground);
        // hexagon
        if (MenuSettings.hexagonEnabled) hexagonButton.setBackgroundResource(GameSettings.hexagonButtonBackground);

        // a third of the screen width is the base size of the buttons
        i = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 3;

        // set buttons' size
        // memory
        if (MenuSettings.memoryEnabled)
        {
            // The LayoutParams object is edited in place with no setLayoutParams call. This
            // happens in onCreate, before the view's first measure pass reads the values.
            LayoutParams memoryButtonParams = memoryButton
                    .getLayoutParams();
            // i is a third of the screen width. On a 1080-pixel-wide screen i is 360, and a scale
            // of 0.9 would give 324 px; the int cast truncates toward zero.
            memoryButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            // Height uses its own scale, so the two MenuSettings factors set the button's
            // proportions regardless of the drawable's own shape.
            memoryButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // match
        if (MenuSettings.matchEnabled)
        {
            LayoutParams matchButtonParams = matchButton
                    .getLayoutParams();
            matchButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            matchButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // repeat
        if (MenuSettings.repeatEnabled)
        {
            LayoutParams repeatButtonParams = repeatButton
                    .getLayoutParams();
            repeatButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            repeatButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // mahjong
        if (MenuSettings.mahjongEnabled)
        {
            LayoutParams mahjongButtonParams = mahjongButton
                    .getLayoutParams();
            mahjongButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            mahjongButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // jigsaw
        if (MenuSettings.jigsawEnabled)
        {
            LayoutParams jigsawButtonParams = jigsawButton
                    .getLayoutParams();
            jigsawButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            jigsawButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // rotate
        if (MenuSettings.rotateEnabled)
        {
            LayoutParams rotateButtonParams = rotateButton
                    .getLayoutParams();
            rotateButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            rotateButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // puzzle n
        if (MenuSettings.puzzleNEnabled)
        {
            LayoutParams puzzleButtonParams = puzzleNButton
                    .getLayoutParams();
            puzzleButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            puzzleButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // shape
        if (MenuSettings.shapeEnabled)
        {
            LayoutParams shapeButtonParams = shapeButton
                    .getLayoutParams();
            shapeButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            shapeButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // dot
        if (MenuSettings.dotEnabled)
        {
	        // Every enabled game button receives the same width and height, so the grid stays
	        // uniform whichever games are shown.
	        LayoutParams dotButtonParams = dotButton.getLayoutParams();
	        dotButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
	        dotButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // rotate only
        if (MenuSettings.rotateOnlyEnabled)
        {
            LayoutParams rotateOnlyButtonParams = rotateOnlyButton
                    .getLayoutParams();
            rotateOnlyButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            rotateOnlyButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // scratch
        if (MenuSettings.scratchEnabled)
        {
            LayoutParams scratchButtonParams = scratchButton
                    .getLayoutParams();
            scratchButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            scratchButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // pumpkin
        if (MenuSettings.pumpkinEnabled)
        {
            LayoutParams pumpkinButtonParams = pumpkinButton
                    .getLayoutParams();
            pumpkinButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            pumpkinButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // sokoban
        if (MenuSettings.sokobanEnabled)
        {
            LayoutParams sokobanButtonParams = sokobanButton
                    .getLayoutParams();
            sokobanButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            sokobanButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // attack
        if (MenuSettings.attackEnabled)
        {
            LayoutParams attackButtonParams = attackButton
                    .getLayoutParams();
            attackButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            attackButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // word-yes-no
        if (MenuSettings.wordYesNoEnabled)
        {
            LayoutParams wordYesNoButtonParams = wordYesNoButton
                    .getLayoutParams();
            wordYesNoButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            wordYesNoButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // word-main
        if (MenuSettings.wordMainEnabled)
        {
            LayoutParams wordMainButtonParams = wordMainButton
                    .getLayoutParams();
            wordMainButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            wordMainButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // count
        if (MenuSettings.countEnabled)
        {
            LayoutParams countButtonParams = countButton
                    .getLayoutParams();
            countButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            countButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // gomoku
        if (MenuSettings.gomokuEnabled)
        {
            LayoutParams gomokuButtonParams = gomokuButton
                    .getLayoutParams();
            gomokuButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            gomokuButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // is-specific-thing
        if (MenuSettings.isSpecificThingEnabled)
        {
            LayoutParams isSpecificThingButtonParams = isSpecificThingButton
                    .getLayoutParams();
            isSpecificThingButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
            isSpecificThingButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // sum
        if (MenuSettings.sumEnabled)
        {
	        LayoutParams sumButtonParams = sumButton.getLayoutParams();
	        sumButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
	        sumButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // math-expression
        if (MenuSettings.mathExpressionEnabled)
        {
	        LayoutParams mathExpressionButtonParams = mathExpressionButton.getLayoutParams();
	        mathExpressionButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
	        mathExpressionButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // 2248 puzzle
        if (MenuSettings.puzzle2248Enabled)
        {
	        LayoutParams puzzle2248ButtonParams = puzzle2248Button.getLayoutParams();
	        puzzle2248ButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
	        puzzle2248ButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // hexagon
        if (MenuSettings.hexagonEnabled)
        {
	        LayoutParams hexagonButtonParams = hexagonButton.getLayoutParams();
	        hexagonButtonParams.width = (int) (i * MenuSettings.buttonWidthScale);
	        hexagonButtonParams.height = (int) (i * MenuSettings.buttonHeightScale);
        }

        // set sound button and relevant listener
        soundButton = findViewById(ViewIds.sound_button);
        // While sound is enabled the sound_off selector is shown, and while disabled the sound_on
        // one. toggleSound uses the same pairing, so any change must be made in both places.
        soundButton
                .setBackgroundResource(GameSettings.soundEnabled ? DrawableIds.sound_off_button_selector_tab
                        : DrawableIds.sound_on_button_selector_tab);
        // A method reference, so sound taps bypass onClick and its one-second filter.
        soundButton.setOnClickListener(this::toggleSound);

        // set size for sound button
        LayoutParams buttonParams = soundButton.getLayoutParams();
        // Made visible explicitly, whatever visibility start_layout gives it.
        soundButton.setVisibility(View.VISIBLE);
        // A square of 90 dp on large screens and 50 dp otherwise, converted to pixels for the
        // current density. At density 2.0, 50 dp is 100 px; at 1.5 it is 75 px. The int cast drops
        // any fraction.
        buttonParams.height = buttonParams.width = (int) (isLargeScreen ? TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 90,
                        this.getResources().getDisplayMetrics())
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                this.getResources().getDisplayMetrics()));
        reserved();
        buttonParams.height = buttonParams.width = (int) (isLargeScreen ? TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 90,
                        this.getResources().getDisplayMetrics())
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                this.getResources().getDisplayMetrics()));

        // set effect button and relevant listener
        effectButton = findViewById(ViewIds.effect_button);
        // Unlike the sound button, the effect drawable matches the flag directly: effect_on when
        // on, effect_off when off.
        effectButton
                .setBackgroundResource(GameSettings.isEffectOn ? DrawableIds.effect_on_button_selector_tab
                        : DrawableIds.effect_off_button_selector_tab);
        // Also bypasses onClick's filter, so each quick tap flips the flag again.
        effectButton.setOnClickListener(this::toggleEffects);

        // set size for effect button
        buttonParams = effectButton.getLayoutParams();
        // Same square size rule as the sound button, 90 dp or 50 dp by isLargeScreen.
        buttonParams.height = buttonParams.width = (int) (isLargeScreen ? TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 90,
                        this.getResources().getDisplayMetrics())
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                this.getResources().getDisplayMetrics()));
        // Set before the down button gets its listener below, so scrollDown cannot run while
        // scrollView is still unset.
        scrollView = findViewById(ViewIds.scroll_view);

        // scroll down button
        Button button = findViewById(ViewIds.down_button);
        button.setBackgroundResource(DrawableIds.arrow_down_button_background);
        // A method reference, so scrolling is not subject to the one-second tap filter.
        button.setOnClickListener(this::scrollDown);
        buttonParams = button.getLayoutParams();
        // The three control buttons reuse the zoom, bounce and slide animations already running on
        // game buttons.
        soundButton.startAnimation(zoomInAnimation);
        effectButton.startAnimation(bounceAnimation);
        button.startAnimation(slideInAnimation);

        // The down arrow receives the same 90 dp or 50 dp square as the sound and effect buttons.
        buttonParams.height = buttonParams.width = (int) (isLargeScreen ? TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 90,
                        this.getResources().getDisplayMetrics())
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                this.getResources().getDisplayMetrics()));

        // Allocates the shared static boards and bitmaps that the games keep in their own classes
        // or in GameSettings. An exception here leads to a smaller fallback in the outer catch.
        try
        {
            //====== Init for Memory ==============
            // Init board for memory game
            MemoryMain.board = new MemoryMain.CellState[MemoryMain.maxColumns][MemoryMain.maxRows];
            // Init cardFaces for memory game
            MemoryMain.cardFaces = new int[MemoryMain.maxColumns][MemoryMain.maxRows];
            // ===========================================================================
            //====== Init for Match Game ==============
            // init the board with TileState
            MatchMain.tileStates = new MatchMain.TileState[MatchMain.gridWidth][MatchMain.gridHeight];
            // Match arrays are indexed [x][y], with gridWidth as the first dimension, the same
            // order as the Memory arrays above.
            MatchMain.tileIds = new int[MatchMain.gridWidth][MatchMain.gridHeight];
            //===========================================
            //====== Init for Repeat Game ==============
            // init board for repeat game
            RepeatMain.cellStates = new RepeatMain.RepeatCell[RepeatMain.gridWidth][RepeatMain.gridHeight];
            // Repeat keeps a state array and a value array of the same gridWidth by gridHeight
            // shape.
            RepeatMain.cellValues = new int[RepeatMain.gridWidth][RepeatMain.gridHeight];
            //===========================================
            try
            {
                // The scratch image is decoded at resource size and scaled to a square half the
                // screen width, 540 by 540 px on a 1080-pixel-wide screen. The true flag asks for
                // filtered scaling.
                GameSettings.scratchBitmap = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                DrawableIds.scratch),
                        DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 2, DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 2,
                        true);

                // The elephant image gets the same half-width square and is also stored statically
                // in GameSettings.
                GameSettings.elephantBitmap = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                DrawableIds.elephant),
                        DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 2, DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 2,
                        true);
            } catch (OutOfMemoryError e)
            {
                // OutOfMemoryError is an Error, not an Exception, so only this inner catch sees
                // it. After a collection request, both bitmaps are decoded once more from the
                // start.
                System.gc();
                try
                {
                    GameSettings.scratchBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(getResources(),
                                    DrawableIds.scratch),
                            DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 2, DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 2,
                            true);

                    GameSettings.elephantBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(getResources(),
                                    DrawableIds.elephant),
                            DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 2, DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 2,
                            true);
                } catch (OutOfMemoryError ee)
                {
                    // If the retry also runs out of memory, the menu finishes. onCreate still
                    // returns normally and the activity closes afterwards.
                    finish();
                }
            }
        } catch (Exception e)
        {
            // Reached for any Exception from the try above, such as one from decoding or scaling.
            // Memory and Match boards are then rebuilt from the last entry of levelSizes, with [0]
            // as columns and [1] as rows, so a last entry of {6, 5} gives a 6 by 5 board. The
            // bitmaps are not attempted on this path.
            System.gc();
            //====== Init for Memory ==============
            // Init board for memory game with the size of the last level
            MemoryMain.board = new MemoryMain.CellState[MemoryMain.levelSizes[MemoryMain.levelSizes.length - 1][0]][MemoryMain.levelSizes[MemoryMain.levelSizes.length - 1][1]];
            // Init cardFaces for memory game
            MemoryMain.cardFaces = new int[MemoryMain.levelSizes[MemoryMain.levelSizes.length - 1][0]][MemoryMain.levelSizes[MemoryMain.levelSizes.length - 1][1]];
            // ===========================================================================
            //====== Init for Match Game ==============
            // init the board with TileState
            MatchMain.tileStates = new MatchMain.TileState[MatchMain.levelSizes[MatchMain.levelSizes.length - 1][0]][MatchMain.levelSizes[MatchMain.levelSizes.length - 1][1]];
            // The card-id array uses the same last-level dimensions as tileStates, so both stay
            // the same shape.
            MatchMain.tileIds = new int[MatchMain.levelSizes[MatchMain.levelSizes.length - 1][0]][MatchMain.levelSizes[MatchMain.levelSizes.length - 1][1]];
            //===========================================
        }
    }

    /**
     * save settings before exit
     */
    @Override
    public void onDestroy()
    {
        // Only the two toggle flags are written here; this class never writes the game progress
        // keys it reads in onCreate.
        GameSettings.editor.putBoolean("SoundIsOn", GameSettings.soundEnabled);
        GameSettings.editor.putBoolean("EffectIsOn",
                GameSettings.isEffectOn);
        // commit writes synchronously and returns a success flag, which is not checked. It runs
        // before super.onDestroy.
        GameSettings.editor.commit();

        // super.onDestroy comes last, after the preferences are saved.
        super.onDestroy();
    }

    /**
     * Show the exit dialog when the Back key is pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed: returning true stops the default handling, which would otherwise
        // finish the activity without asking.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showExitDialog();
            return true;
        }
        // Every other key keeps the platform's default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Respond to user's scroll down click
     *
     * @param view: the view represent the object clicked
     */
    private void scrollDown(View view)
    {
        // The step is derived from width, not height: on a 1080-pixel-wide screen, i is 360 and
        // the view scrolls down 720 px. ScrollView stops at the end of its content.
        int i = DisplayHelper.getDisplayMetrics(getWindowManager()).widthPixels / 3;
        scrollView.scrollBy(0, i * 2);
    }

    /**
     * Respond to the dialog's exit button
     *
     * @param dialog: dialog object
     * @param which:  id of the clicked dialog button
     */
    private void exitApp(DialogInterface dialog, int which)
    {
        // The static MenuSettings.exitRequested flag is set before finishing; nothing in this
        // class reads it.
        MenuSettings.exitRequested = true;
        finish();
    }

    /**
     * Respond to dialog' cancel button
     *
     * @param dialog: dialog object
     * @param which:  id of the clicked dialog button
     */
    private static void cancelDialog(DialogInterface dialog, int which)
    {
        // Cancelling dismisses the dialog and leaves the menu as it was.
        dialog.cancel();
    }

    /**
     * Respond to user's sound button click
     *
     * @param view: the view represent the object clicked
     */
    private void toggleSound(View view) {

        // The flag and the drawable change together. GameSettings.soundEnabled is shared state
        // that is only saved in onDestroy, so the setting is stored when the menu is destroyed.
        if (GameSettings.soundEnabled) {
            GameSettings.soundEnabled = false;
            soundButton.setBackgroundResource(DrawableIds.sound_on_button_selector_tab);
        } else {
            GameSettings.soundEnabled = true;
            soundButton.setBackgroundResource(DrawableIds.sound_off_button_selector_tab);
        }
    }

    /**
     * Respond to user's effect button click
     *
     * @param view: the view represent the object clicked
     */
    private void toggleEffects(View view) {

        // Same flip as toggleSound, but with the effect drawables that match the flag directly.
        if (GameSettings.isEffectOn) {
            GameSettings.isEffectOn = false;
            effectButton.setBackgroundResource(DrawableIds.effect_off_button_selector_tab);
        } else {
            GameSettings.isEffectOn = true;
            effectButton.setBackgroundResource(DrawableIds.effect_on_button_selector_tab);
        }

    }

    /* listener event */
    @Override
    public void onClick(View v) {

        // A collection is requested on every tap, including taps the filter below then drops.
        System.gc();

        // prevent multiple clicking fast
        if (SystemClock.elapsedRealtime() - ActivityHelper.lastClickTime < 1000) {
            // A tap less than 1000 ms after the last accepted one is dropped without updating the
            // timestamp. Accepted at 5000, a tap at 5600 is ignored, and one at 6000 passes.
            // elapsedRealtime is monotonic, so changes to the wall clock do not affect this.
            return;
        }

        // The timestamp is kept in a static ActivityHelper field, not in this activity.
        ActivityHelper.lastClickTime = SystemClock
                .elapsedRealtime();

        Intent intent;
        // Ids are compared in an if chain, and an id with no matching branch does nothing.
        int id = v.getId();
        if (id == ViewIds.memory_button) {
            // Games with levels go through the levels activity with "Game" set to a GameType
            // ordinal. levels must decode it using the same enum order.
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.MEMORY.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.match_button) {
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.MATCH.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.repeat_button) {
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.REPEAT.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.puzzle_n_button) {
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.PUZZLE_N.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.mahjong_button) {
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.MAHJONG.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.jigsaw_button) {
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.JIGSAW.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.rotate_button) {
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.ROTATE.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.sokoban_button) {
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.SOCOBAN.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.dot_button) {
            // Dot opens directly, with no "Game" extra attached.
            intent = new Intent(this, DotMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.scratch_button) {
            intent = new Intent(this, ScratchMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.gomoku_button) {
            intent = new Intent(this, GomokuMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.count_button) {
            // Count goes through levels as GameType.COUNT, the last constant.
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.COUNT.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.sum_button) {
            intent = new Intent(this, SumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.pumpkin_button) {
            intent = new Intent(this, PumpkinMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.attack_button) {
            // choose level first
            intent = new Intent(this, levels.class);
            // Every launch in this method carries FLAG_ACTIVITY_NEW_TASK, level screen or not.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // pass the game type from Start to levels
            intent.putExtra("Game", GameType.ATTACK.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.rotate_only_button) {
            // choose level first
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // pass the game type from Start to levels
            intent.putExtra("Game", GameType.ROTATE_ONLY.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.shape_button) {
            // choose level first
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // pass the game type from Start to levels
            intent.putExtra("Game", GameType.SHAPE.ordinal());
            startActivity(intent);
        } else if (id == ViewIds.word_yes_no_button) {
            // The yes-no word game opens directly, without a level screen.
            intent = new Intent(this, WordYesNo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.word_main_button) {
            intent = new Intent(this, WordMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.math_expression_button) {
            intent = new Intent(this, MathExpressionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.is_specific_thing_button) {
            intent = new Intent(this, IsSpecificThing.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.puzzle_2248_button) {
            intent = new Intent(this, Puzzle2248Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == ViewIds.hexagon_button) {
            // Hexagon is the last branch; a view id that matches no branch starts nothing.
            intent = new Intent(this, Hexagon.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Passes on the new configuration
     *
     * @param newConfig: is new configure
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only forwards the call. The configuration field stored in onCreate is not refreshed
        // here.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Create and show dialog for exiting
     */
    public void showExitDialog() {
        // create Exit confirm dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message and button labels come from string resources through StringIds.
        builder.setMessage(getString(StringIds.exit_message));
        // Not cancelable, so Back and outside taps do not close it; the user must choose yes or
        // no.
        builder.setCancelable(false);
        // buttons
        builder.setPositiveButton(getString(StringIds.yes), (dialog, which) -> exitApp(dialog, which));
        builder.setNegativeButton(getString(StringIds.no), (dialog, which) -> cancelDialog(dialog, which));
        // A new dialog is built and shown on each Back press that reaches onKeyDown.
        builder.create().show();
    }

    /**
     * Calls the ads' stop hook
     */
    @Override
    protected void onStop()
    {
        // super.onStop comes first, then the static stopAds hook, which has an empty body.
        super.onStop();

        // Static, so other activities can call the same stop hook without an instance of Start.
        stopAds();
    }

    /**
     * Reserved hook, does nothing
     */
    private void reserved() {}

    /**
     * Hook for stopping the ads' activities, currently does nothing
     */
    public static void stopAds()
    {
    }

    /**
     * Calls the ads' start hook
     */
    @Override
    protected void onStart()
    {
        // super.onStart comes first, then the matching startAds hook.
        super.onStart();

        // Paired with stopAds in onStop; both hooks have empty bodies.
        startAds();
    }

    /**
     * Hook for starting back the ads' activities, currently does nothing
     */
    public static void startAds()
    {
    }

    // destroy the banner if there is one
    public static void destroyAd(AdView adView)
    {
        // All three banner helpers ignore null, so a caller without a banner can call them
        // unconditionally from its own lifecycle methods.
        if (adView != null) 
        {
        	adView.destroy();
        }
    }

	// pause the banner if there is one
    public static void pauseAd(AdView adView)
    {
        // Pause is passed to the AdView only when a banner exists.
        if (adView != null) 
        {
            adView.pause();
        }
    }

    // resume the banner if there is one
    public static void resumeAd(AdView adView)
    {
        // Resume is passed to the AdView only when a banner exists.
        if (adView != null) 
        {
            adView.resume();
        }
    }
        
    /**
     * Called to create advertisement' banner
     *
     * @param mainLayout:   the id of the layout holding the banner
     * @param normalLayout: the id of the layout used without ads
     * @param adView:       the caller's banner, set up and shown here
     * @param context:      context of the activity
     * @return the banner height, 0 without ads
     */

    public static int setupBannerAd(int mainLayout, int normalLayout,
                                    AdView adView, Context context)
    {
        // Stays 0 when ads are off, which tells the caller that no banner space was reserved.
        int height = 0;
        // Both ActivityHelper flags must be true; otherwise the caller's normal layout is inflated
        // and 0 is returned.
        if (ActivityHelper.adsEnabled
                && ActivityHelper.bannerEnabled)
        {

            // Any exception during setup finishes the calling activity. height may already hold
            // its dp value by then, and that value is still returned.
            try
            {
                // The base height is 50 dp; the checks below can raise it.
                height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        context.getResources().getDisplayMetrics());

                // taller banner on larger screens
                if (ScreenSizes.isScreenAtLeast(728,
                        context.getResources()))
                {
                    // The 728 check comes first, so a screen that passes both tests gets 90 dp. At
                    // density 2.0 the three outcomes are 100, 120 and 180 px.
                    height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                            context.getResources().getDisplayMetrics());
                } else if (ScreenSizes.isScreenAtLeast(
                        480, context.getResources()))
                {
                    // Middle tier: 60 dp when the 480 check passes but the 728 one does not.
                    height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                            context.getResources().getDisplayMetrics());
                }

                // inflate ads' layout instead
                ((Activity) context).setContentView(mainLayout);

                // set up the caller's adview
                adView.setAdSize(AdSize.BANNER);
                // Size and unit id are set before loadAd, as the ads library requires, and an
                // AdView accepts each only once.
                adView.setAdUnitId(ActivityHelper.bannerAdUnitId);

                // set to linear layout
                LinearLayout linearLayout = ((Activity) context).findViewById(ViewIds.main_linear_layout);
                // The banner goes into main_linear_layout inside the just-inflated mainLayout, so
                // that layout must contain this id. An AdView that already has a parent makes
                // addView throw, and the catch turns that into finish().
                linearLayout.addView(adView);

                // resize
                LayoutParams params = linearLayout
                        .getLayoutParams();
                // The height is applied to the linear layout that holds the banner, not to the
                // AdView itself.
                params.height = height;

                // request an ad
                adView.loadAd((new AdRequest.Builder()).build());
            } catch (Exception e)
            {
                ((Activity) context).finish();
            }
        } else
        {
            // inflate normal layout
            ((Activity) context).setContentView(normalLayout);
        }

        // return the banner height
        return height;
    }
}
