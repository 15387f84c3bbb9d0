/*
 * Checks that a Sequence made from an iterator can be walked only once: the first toList returns
 * every element, and a second pass throws IllegalStateException.
 */
package sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import kotlin.sequences.Sequence;

import org.junit.Test;

public class SequencesKtTest {
    @Test
    public void onceOnlySequenceRefusesSecondPass() {
        List<String> spots = Arrays.asList("summit", "lake");
        Sequence<String> once = SequencesKt.asSequence(spots.iterator());
        assertEquals(spots, SequencesKt.toList(once));
        assertThrows(IllegalStateException.class, () -> SequencesKt.toList(once));
    }
}
