package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import resources.ThemeAttributes;

// Helpers for reading theme attributes (colors, ColorStateList) and doing small color operations.
public abstract class ThemeColors {

    // Scale the color's alpha by alpha / 255.
    public static int applyAlpha(int color, int alpha) {
        // Integer division truncates. For example, alpha 200 scaled by 128 gives 25600 / 255 =
        // 100.
        return ColorUtils.setAlphaComponent(color, (alpha * Color.alpha(color)) / 255);
    }

    // Try to return the color for the given theme attribute; if the attribute can't be resolved use the provided fallback color.
    public static int getThemeColorOr(Context context, int attrId, int fallbackColor) {
        Integer color = getAttrColor(context, attrId);
        return (color != null) ? color : fallbackColor;
    }

    /**
     * The attribute is looked up through resolveNamedAttribute with the given name.
     */
    public static int getColorByName(Context context, int attrId, String name) {
        return resolveColor(context, ThemeAttributes.resolveNamedAttribute(context, attrId, name));
    }

    // Resolve a color attribute from a view's theme and return color int.
    public static int getViewColor(View view, int attrId) {
        Context context = view.getContext();
        TypedValue value = ThemeAttributes.resolveViewAttribute(view, attrId);
        return resolveColor(context, value);
    }

    // Resolve view attribute color; return fallback if attribute not found.
    public static int getViewColorOr(View view, int attrId, int fallbackColor) {
        Context context = view.getContext();
        // Resolves through the view's context, the same path as getThemeColorOr.
        return getThemeColorOr(context, attrId, fallbackColor);
    }

    // Resolve attribute to a color int, uses TypedValue resolution for both color ints and references.
    public static Integer getAttrColor(Context context, int attrId) {
        TypedValue value = ThemeAttributes.resolveAttribute(context, attrId);
        return (value != null) ? resolveColor(context, value) : null;
    }

    // Resolve attribute into a ColorStateList; fallback returned if not found.
    public static ColorStateList getColorStateListOr(Context context, int attrId, ColorStateList fallback) {
        TypedValue value = ThemeAttributes.resolveAttribute(context, attrId);
        ColorStateList stateList = (value != null) ? resolveColorStateList(context, value) : null;
        return (stateList != null) ? stateList : fallback;
    }

    // Resolve attribute into a ColorStateList
    public static ColorStateList getColorStateList(Context context, int attrId) {
        TypedValue value = ThemeAttributes.resolveAttribute(context, attrId);
        if (value == null) return null;

        int resId = value.resourceId;
        int data = value.data;
        // A resource reference wins over inline data.
        if (resId != 0) return ContextCompat.getColorStateList(context, resId);
        // An inline color of 0 (fully transparent black) is treated as absent and yields null.
        if (data != 0) return ColorStateList.valueOf(data);

        return null;
    }

    // Returns true if the color is considered "light"
    public static boolean isLightColor(int color) {
        // Only the exact value 0x00000000 is excluded; other fully transparent colors go through
        // the luminance test.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }

    // Overlay a translucent top color onto a base color.
    public static int overlayColor(int baseColor, int topColor) {
        // compositeColors takes the foreground first, so the argument order is the reverse of this
        // method's.
        return ColorUtils.compositeColors(topColor, baseColor);
    }

    // Blend alpha of top color and overlay it onto base.
    public static int blendColor(int baseColor, int topColor, float alphaFactor) {
        // alphaFactor should keep the result within 0–255, which setAlphaComponent requires. For
        // example, alpha 200 with factor 0.5 gives 100.
        int blendedAlpha = Math.round(Color.alpha(topColor) * alphaFactor);
        topColor = ColorUtils.setAlphaComponent(topColor, blendedAlpha);

        return overlayColor(baseColor, topColor);
    }

    // Resolve two view attribute colors and blend the top onto the base.
    public static int blendViewColors(View view, int baseAttr, int topAttr, float topAlpha) {
        int baseColor = getViewColor(view, baseAttr);
        int topColor = getViewColor(view, topAttr);
        return blendColor(baseColor, topColor, topAlpha);
    }

    private static int resolveColor(Context context, TypedValue value) {
        int resId = value.resourceId;
        // A nonzero resourceId means the attribute is a reference; otherwise data holds the color
        // itself.
        return (resId != 0) ? ContextCompat.getColor(context, resId) : value.data;
    }

    // Resolve TypedValue into a ColorStateList; supports both resource ids and direct data.
    private static ColorStateList resolveColorStateList(Context context, TypedValue value) {
        int resId = value.resourceId;
        if (resId != 0) {
            return ContextCompat.getColorStateList(context, resId);
        } else {
            // Unlike getColorStateList, inline data of 0 is wrapped here, not treated as absent.
            return ColorStateList.valueOf(value.data);
        }
    }
}
