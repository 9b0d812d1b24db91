/*
 * Plain stand-in for the Google Mobile Ads banner size (an ad service that is not rebuilt here).
 */
package com.google.android.gms.ads;

public class AdSize {
    /** The standard 320 x 50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
