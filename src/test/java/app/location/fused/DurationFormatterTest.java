/*
 * Checks that DurationFormatter.appendDuration writes a millisecond count as days, hours, minutes,
 * seconds and milliseconds, largest first, leaving out zero units and marking negatives with a
 * leading minus.
 */
package app.location.fused;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {
    /**
     * Uses a fresh builder for each call, so each assertion sees only that one call's text.
     */
    private static String format(long millis) {
        StringBuilder sb = new StringBuilder();
        DurationFormatter.appendDuration(millis, sb);
        return sb.toString();
    }

    @Test
    public void formatsNonzeroUnitsLargestFirst() {
        // 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, which is exactly one of each unit.
        assertEquals("1d1h1m1s1ms", format(90061001));
        assertEquals("1h", format(3600000));
        assertEquals("0s", format(0));
        assertEquals("-1s500ms", format(-1500));
        // Long.MIN_VALUE has no positive long counterpart, so this expects its full magnitude to
        // be split into units and not overflowed.
        assertEquals("-106751991167d7h12m55s808ms", format(Long.MIN_VALUE));
    }
}
