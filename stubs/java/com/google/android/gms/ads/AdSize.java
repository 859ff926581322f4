/*
 * Stand-in for the Google Mobile Ads banner size, which no registry serves. A width of -1 fills
 * the parent's width.
 */
package com.google.android.gms.ads;

/**
 * SMART_BANNER here is a fixed 50 dp high, while the library's smart banner picks its height from
 * the screen.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
