package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (the ads SDK cannot be had here). d() is the
 * ad-loaded event, under the name the app's code overrides.
 */
public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void d() {
    }
}
