// Stand-in for the Google Mobile Ads client settings (not served): every flag keeps its default.
package adclient;

import com.google.android.gms.internal.ads.tx;

public final class AdSettings {
    private static final AdSettings FLAGS = new AdSettings();

    public static AdSettings getFlags() {
        return FLAGS;
    }

    public Object b(tx flag) {
        return flag.defaultValue;
    }
}
