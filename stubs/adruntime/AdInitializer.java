// Stand-in for the Google Mobile Ads runtime (not served): there is nothing to set up before an
// overlay launches.
package adruntime;

public final class AdInitializer {
    private AdInitializer() {
    }

    public static void initialize() {
    }
}
