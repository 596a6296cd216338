package f3;

import bradezo.valentine.pack.R;

/**
 * Drawable resource ids from the app's R class. Some constants are renamed to camel case, such as
 * brushLarge for brush_large, and others keep the resource's own name; either way the value is the
 * R id.
 */
public abstract class DrawableIds {
    public static final int arrow_down_button_background = R.drawable.arrow_down_button_background;
    public static final int brushLarge = R.drawable.brush_large;
    public static final int brushMedium = R.drawable.brush_medium;
    public static final int brushSmall = R.drawable.brush_small;
    public static final int button_language_icon = R.drawable.button_language_icon;
    public static final int button_level_icon = R.drawable.button_level_icon;
    public static final int button_next_icon = R.drawable.button_next_icon;
    public static final int button_prev_icon = R.drawable.button_prev_icon;
    public static final int colorIcon = R.drawable.color_icon;
    public static final int effect_off_button_selector_tab = R.drawable.effect_off_button_selector_tab;
    public static final int effect_on_button_selector_tab = R.drawable.effect_on_button_selector_tab;
    /**
     * Unlike elephantBitmap in GameSettings, this is only the id; decoding it is left to the code
     * that uses it.
     */
    public static final int elephant = R.drawable.elephant;
    public static final int grayIcon = R.drawable.gray_icon;
    public static final int hideIcon = R.drawable.hide_icon;
    public static final int level_locked = R.drawable.level_locked;
    public static final int level_open = R.drawable.level_open;
    /**
     * scratch is the id only; GameSettings.scratchBitmap is a separate field that init does not
     * fill.
     */
    public static final int scratch = R.drawable.scratch;
    public static final int shareButtonIcon = R.drawable.share_button_icon;
    public static final int shareIcon = R.drawable.share_icon;
    public static final int sound_off_button_selector_tab = R.drawable.sound_off_button_selector_tab;
    public static final int sound_on_button_selector_tab = R.drawable.sound_on_button_selector_tab;
}
