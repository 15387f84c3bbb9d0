/*
 * Applies the system font weight adjustment to a typeface on API 31 and later, and returns null
 * elsewhere.
 */
package app.text;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;
import android.os.Build;

/**
 * Adjusts a typeface to the font weight that the system's settings ask for (such as bold text).
 */
final class TypefaceHelper {
    private TypefaceHelper() {
    }

    /**
     * Returns the typeface with its weight moved by the configuration's font weight adjustment, or
     * null when the configuration asks for none.
     */
    static Typeface adjustTypeface(Context context, Typeface typeface) {
        // fontWeightAdjustment exists only from API 31, so older versions always return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int adjustment = context.getResources().getConfiguration().fontWeightAdjustment;
            if (adjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED && adjustment != 0) {
                // The weight is clamped to the FontStyle range, for example 400 plus an adjustment
                // of 300 gives 700, while 900 plus 300 is capped at the maximum.
                int weight = Math.min(Math.max(typeface.getWeight() + adjustment, FontStyle.FONT_WEIGHT_MIN), FontStyle.FONT_WEIGHT_MAX);
                return Typeface.create(typeface, weight, typeface.isItalic());
            }
        }
        // Returns null, not the input, when nothing changes, so a caller can tell "no adjustment"
        // from a new typeface.
        return null;
    }
}
