package f3;

import bradezo.valentine.pack.R;

public abstract class LayoutIds {
    public static final int AdView = R.layout.ad_view;
    public static final int GAME = R.layout.game;
    public static final int GAME_SCREEN = R.layout.game_screen;
    public static final int HEXAGON_GAME = R.layout.hexagon_game;
    public static final int HEXAGON_MENU = R.layout.hexagon_menu;
    public static final int Spacer = R.layout.spacer;
    public static final int activityMathExpression = R.layout.activity_math_expression;
    public static final int activitySum = R.layout.activity_sum;
    public static final int adHeight = R.layout.ad_height;
    public static final int adHolder = R.layout.ad_holder;
    public static final int adWidth = R.layout.ad_width;
    public static final int attackAdLayout = R.layout.attack_ad_layout;
    public static final int attackLayout = R.layout.attack_layout;
    public static final int bannerAdPrimary = R.layout.banner_ad_primary;
    public static final int bannerAdSecondary = R.layout.banner_ad_secondary;
    public static final int bannerHeight = R.layout.banner_height;
    public static final int bannerLayout = R.layout.banner_layout;
    public static final int bannerView = R.layout.banner_view;
    public static final int bannerWidth = R.layout.banner_width;
    public static final int countLayout = R.layout.count_layout;
    public static final int gomokuHelp = R.layout.gomoku_help;
    public static final int gomokuMain = R.layout.gomoku_main;
    public static final int gomokuMainAlt = R.layout.gomoku_main_alt;
    public static final int grid_screen = R.layout.grid_screen;
    public static final int mahjongAdLayout = R.layout.mahjong_ad_layout;
    public static final int mahjongLayout = R.layout.mahjong_layout;
    public static final int matchAdLayout = R.layout.match_ad_layout;
    public static final int matchLayout = R.layout.match_layout;
    public static final int memoryBannerLayout = R.layout.memory_banner_layout;
    public static final int memoryLayout = R.layout.memory_layout;
    public static final int puzzleAdLayout = R.layout.puzzle_ad_layout;
    public static final int puzzle8AdLayout = R.layout.puzzle8_ad_layout;
    public static final int puzzleLayout = R.layout.puzzle_layout;
    public static final int puzzle8Layout = R.layout.puzzle8_layout;
    public static final int rotateAdLayout = R.layout.rotate_ad_layout;
    public static final int rotateLayout = R.layout.rotate_layout;
    public static final int start_layout = R.layout.start_layout;
    public static final int word_main_layout = R.layout.word_main_layout;
    public static final int word_success_layout = R.layout.word_success_layout;
    public static final int word_yesno_layout = R.layout.word_yesno_layout;
    public static final int gameScene = R.layout.game_scene;
}
