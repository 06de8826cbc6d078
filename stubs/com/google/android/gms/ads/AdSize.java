package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (the ads SDK cannot be had here): a banner's width and
 * height in dp, where -1 means the full width and -2 a height chosen for the screen.
 */
public class AdSize {
    /** The smart banner: full width, height chosen for the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
