/*
 * Selects which of two attribute indices to read, preferring the first when it is set.
 */
package app.text;

import android.content.res.TypedArray;

/**
 * Reads style attributes that may be set under either of two names.
 */
final class AttrHelper {
    private AttrHelper() {
    }

    /**
     * Returns the first index when the attributes set it, and the fallback index otherwise.
     */
    static int getIndexWithValue(TypedArray attributes, int index, int fallbackIndex) {
        return attributes.hasValue(index) ? index : fallbackIndex;
    }
}
