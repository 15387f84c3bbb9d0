// Stand-in for the Google Mobile Ads internals (not served): the flags AdOverlayDelegate reads.
package com.google.android.gms.internal.ads;

public final class by {
    /** Whether the overlay's window goes without a title. */
    public static final tx I6 = new tx(Boolean.FALSE);
}
