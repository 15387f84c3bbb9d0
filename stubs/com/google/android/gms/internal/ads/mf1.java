// Stand-in for the Google Mobile Ads internals (not served): hears that an ad overlay opened.
package com.google.android.gms.internal.ads;

public interface mf1 {
    void u();
}
