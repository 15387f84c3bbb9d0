/*
 * Checks that Tally sums counts only into a run of the same name and keeps its time.
 */
package weather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TallyTest {
    @Test
    public void mergesOnlyConsecutiveNames() {
        Tally tally = new Tally(100L).add("a", 1).add("a", 2).add("b", 1).add("a", 1);
        assertEquals("[a=3, b=1, a=1]", tally.entries.toString());
        assertEquals(100L, tally.time);
    }
}
