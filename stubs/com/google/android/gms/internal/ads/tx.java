// Stand-in for the Google Mobile Ads internals (not served): a flag and its default value.
package com.google.android.gms.internal.ads;

public final class tx {
    public final Object defaultValue;

    public tx(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
