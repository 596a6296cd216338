package resources;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Resolves theme attributes into TypedValues.
 */
public abstract class ThemeAttributes {

    // Resolve the attribute in the context's theme; null when the theme doesn't have it.
    public static TypedValue resolveAttribute(Context context, int attrId) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attrId, value, true) ? value : null;
    }

    // Resolve the attribute in the view's theme; throws when the theme doesn't have it.
    public static TypedValue resolveViewAttribute(View view, int attrId) {
        return resolveNamedAttribute(view.getContext(), attrId, view.getClass().getCanonicalName());
    }

    // Resolve the attribute; throws naming the caller when the theme doesn't have it.
    public static TypedValue resolveNamedAttribute(Context context, int attrId, String name) {
        TypedValue value = resolveAttribute(context, attrId);
        if (value == null) {
            throw new IllegalArgumentException(name + " requires a value for the attribute "
                    + context.getResources().getResourceName(attrId) + " to be set in the app theme.");
        }
        return value;
    }
}
