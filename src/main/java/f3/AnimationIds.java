/*
 * Animation resource ids from the app's R class, exposed as constants under the names other code
 * uses.
 */
package f3;

import bradezo.valentine.pack.R;

public abstract class AnimationIds {
    public static final int bounce_in_animation = R.anim.bounce_in_animation;
    public static final int fade_in_animation = R.anim.fade_in_animation;
    public static final int rotate_in_animation = R.anim.rotate_in_animation;
    public static final int shake = R.anim.shake;
    public static final int slide_in = R.anim.slide_in;
    public static final int slide_in_animation = R.anim.slide_in_animation;
    public static final int zoom_in_animation = R.anim.zoom_in_animation;
}
