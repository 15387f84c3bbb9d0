/*
 * String blank check, and a throwable's stack trace rendered as text through Log.
 */
package app.util;

import android.util.Log;

public class BlankCheck {

    // Null, empty or only whitespace.
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static String getStackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
