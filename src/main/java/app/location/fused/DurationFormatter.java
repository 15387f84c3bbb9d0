/*
 * Appends a millisecond count to a StringBuilder as a compact duration, writing days, hours,
 * minutes, seconds and milliseconds in that order and leaving out any unit that rounds to zero.
 * For example, 90061001 becomes "1d1h1m1s1ms", 3600000 becomes "1h", and zero becomes "0s".
 */
package app.location.fused;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DurationFormatter {
    static {
        new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
        new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);
    }

    public static void appendDuration(long millis, StringBuilder sb) {
        String suffix;
        boolean overflowed;
        if (millis == 0) {
            sb.append("0s");
            return;
        }
        // Reserves room once, so the appends below do not have to grow the buffer again and again.
        sb.ensureCapacity(sb.length() + 27);
        if (millis < 0) {
            sb.append("-");
            // Negating Long.MIN_VALUE would overflow, so it is clamped to Long.MAX_VALUE, which is
            // one millisecond short. The flag lets the code replace the sub-day remainder with the
            // right value once the days are removed.
            if (millis == Long.MIN_VALUE) {
                millis = Long.MAX_VALUE;
                overflowed = true;
            } else {
                millis = -millis;
                overflowed = false;
            }
        } else {
            overflowed = false;
        }
        if (millis >= 86400000) {
            long wholeDays = 86400000 * (millis / 86400000);
            sb.append(millis / 86400000);
            sb.append("d");
            millis -= wholeDays;
        }
        // Remainder of Long.MIN_VALUE's magnitude after whole days
        if (overflowed) {
            millis = 25975808;
        }
        if (millis >= 3600000) {
            long wholeHours = 3600000 * (millis / 3600000);
            sb.append(millis / 3600000);
            sb.append("h");
            millis -= wholeHours;
        }
        if (millis >= 60000) {
            long wholeMinutes = 60000 * (millis / 60000);
            sb.append(millis / 60000);
            sb.append("m");
            millis -= wholeMinutes;
        }
        if (millis >= 1000) {
            long wholeSeconds = 1000 * (millis / 1000);
            sb.append(millis / 1000);
            sb.append("s");
            millis -= wholeSeconds;
        }
        // A zero remainder returns without a suffix, so an exact number of seconds ends in "s" and
        // not in "0ms".
        if (millis > 0) {
            sb.append(millis);
            suffix = "ms";
        } else {
            return;
        }
        sb.append(suffix);
    }
}
