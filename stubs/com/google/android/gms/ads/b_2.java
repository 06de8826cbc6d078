package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener under the shortened name some of the app's code uses
 * (the ads SDK cannot be had here).
 */
public abstract class b_2 extends AdListener {
}
