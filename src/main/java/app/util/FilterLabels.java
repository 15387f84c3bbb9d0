/*
 * Builds the list of filter labels for a destination and helps match and print such lists.
 * getFilterLabels turns the destination's category, peak rank and tri-point class into localized
 * labels, then appends the destination's own labels and its main label. containsAll tests whether
 * a list holds every wanted label. join prints a list without excluded entries, using a
 * region-dependent separator.
 */
package app.util;

import android.content.Context;

import com.evvirel.twmtcast.MyApplication;
import com.evvirel.twmtcast.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import model.Destination;

public class FilterLabels {

    public static List<String> getFilterLabels(Context context, Destination destination) {
        List<String> labels = new ArrayList<>();
        // Order is fixed: category label, peak-rank label, tri-point label, then the destination's
        // labels and finally its main label; categories not listed add nothing before the
        // destination's own labels.
        switch (destination.getCategory()) {
            case MOUNTAIN: {
                labels.add(context.getString(R.string.weather_filter_mountains));
                if (destination.hasPeakRank()) {
                    // Ranks other than the two listed add no label.
                    switch (destination.getPeakRank()) {
                        case JUNIOR_HUNDRED_PEAK: {
                            labels.add(context.getString(R.string.weather_filter_junior_hundred_peak));
                            break;
                        }
                        case HUNDRED_PEAK: {
                            labels.add(context.getString(R.string.weather_filter_hundred_peak));
                            break;
                        }
                    }
                }
                if (destination.hasTriPoint()) {
                    // Example: a hundred-peak mountain with a class-two tri-point gives mountains,
                    // hundred peak, class-two tri-point, its labels, main label. Each case returns
                    // the same tail as the method's end, and an unlisted class falls through to
                    // it.
                    switch (destination.getTriPointClass()) {
                        case CLASS_ONE: {
                            labels.add(context.getString(R.string.weather_filter_class1_tripoint));
                            labels.addAll(destination.getLabels());
                            labels.add(destination.getMainLabel());
                            return labels;
                        }
                        case CLASS_TWO: {
                            labels.add(context.getString(R.string.weather_filter_class2_tripoint));
                            labels.addAll(destination.getLabels());
                            labels.add(destination.getMainLabel());
                            return labels;
                        }
                        case CLASS_THREE: {
                            labels.add(context.getString(R.string.weather_filter_class3_tripoint));
                            labels.addAll(destination.getLabels());
                            labels.add(destination.getMainLabel());
                            return labels;
                        }
                        case FOREST: {
                            labels.add(context.getString(R.string.weather_filter_forest_tripoint));
                            labels.addAll(destination.getLabels());
                            labels.add(destination.getMainLabel());
                            return labels;
                        }
                    }
                }
                break;
            }
            case SCENIC_AREA:
            case NATIONAL_PARK:
            case RECREATIONAL_FARM:
            case RECREATIONAL_FOREST: {
                labels.add(context.getString(R.string.weather_filter_scenic_spots));
                break;
            }
        }
        // Duplicates are kept; nothing is checked before adding.
        labels.addAll(destination.getLabels());
        labels.add(destination.getMainLabel());
        return labels;
    }

    /**
     * Every entry of strings must equal some label, and an empty collection gives true; each check
     * scans the list, so cost grows with both sizes.
     */
    public static boolean containsAll(Collection<String> strings, List<String> labels) {
        for (String string : strings) {
            if (!labels.contains(string)) {
                return false;
            }
        }
        return true;
    }


    public static String join(List<String> labels, String... excludes) {
        // Copied so the caller's list stays unchanged; remove drops only the first match of each
        // exclude.
        List<String> includes = new ArrayList<>(labels);
        for (String exclude : excludes) {
            includes.remove(exclude);
        }
        // Example: labels a, b, c with exclude b join as "a c" when the region code is TW and "a,
        // c" otherwise; nothing left gives an empty string.
        String separator = "TW".equals(MyApplication.getRegionCode()) ? " " : ", ";
        String result = "";
        if (includes.size() > 0) {
            result = includes.get(0);
            for (int i = 1; i < includes.size(); i++) {
                result += separator + includes.get(i);
            }
        }
        return result;
    }
}
