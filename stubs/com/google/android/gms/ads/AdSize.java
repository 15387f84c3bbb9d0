/*
 * Stand-in for Google Mobile Ads' AdSize (not served): a banner size in dp, FULL_WIDTH for the
 * width of the parent.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    /**
     * Height is fixed at 50 dp here; the library's SMART_BANNER uses AUTO_HEIGHT, choosing 32, 50
     * or 90 dp by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
