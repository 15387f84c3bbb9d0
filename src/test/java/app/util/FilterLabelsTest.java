/*
 * Checks FilterLabels in three parts. getFilterLabels builds a destination's labels from its
 * category, peak rank and tri-point class, followed by its extra labels and then its main label.
 * containsAll checks that every wanted label is in a list. join builds a display string, dropping
 * the excluded labels and choosing the separator from the default locale.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import model.Destination;
import model.MetadataPoint;
import model.TargetType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterLabelsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved so that the tear-down can undo the switch to Taiwan.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static Destination point(MetadataPoint.Builder builder) {
        // Every test point is a MOUNTAIN destination with the main label "Main" and one extra
        // label "Trail", so those two always end the list.
        return new Destination(TargetType.MOUNTAIN, builder.setMainLabel("Main").addLabels("Trail").build());
    }

    @Test
    public void ordersLabelsAndJoinsThem() {
        List<String> peak = FilterLabels.getFilterLabels(app, point(MetadataPoint.newBuilder()
                .setCategory(MetadataPoint.Category.MOUNTAIN)
                .setPeakRank(MetadataPoint.PeakRank.HUNDRED_PEAK)
                .setTriPoint(MetadataPoint.TriPointClass.FOREST)));
        // The order is category, peak rank, tri-point class, extra labels, then the main label.
        assertEquals(Arrays.asList("Mountains", "Hundred peaks", "Forest tri-points", "Trail", "Main"), peak);
        List<String> farm = FilterLabels.getFilterLabels(app, point(MetadataPoint.newBuilder()
                .setCategory(MetadataPoint.Category.RECREATIONAL_FARM)));
        // A recreational farm files under "Scenic spots", and with no rank or tri-point set,
        // nothing is added for them.
        assertEquals(Arrays.asList("Scenic spots", "Trail", "Main"), farm);

        assertTrue(FilterLabels.containsAll(Arrays.asList("Mountains", "Main"), peak));
        // The farm list lacks "Mountains", so not every wanted label is present.
        assertFalse(FilterLabels.containsAll(Arrays.asList("Mountains", "Main"), farm));

        // join drops the first match of each exclude; the separator follows the region.
        List<String> labels = Arrays.asList("A", "B", "A");
        // Only the first "A" is removed, and the remaining labels are joined with a comma and a
        // space in the default locale.
        assertEquals("B, A", FilterLabels.join(labels, "A"));
        // Each exclude removes one match in turn: A, then B, then the remaining A, which leaves an
        // empty string.
        assertEquals("", FilterLabels.join(labels, "A", "B", "A"));
        Locale.setDefault(Locale.TAIWAN);
        // With no excludes, all labels are joined, and in the Taiwan locale the separator is a
        // single space.
        assertEquals("A B A", FilterLabels.join(labels));
    }
}
