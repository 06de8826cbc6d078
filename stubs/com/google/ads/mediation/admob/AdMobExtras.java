package com.google.ads.mediation.admob;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' AdMob network extras (the ads SDK cannot be had here): a bundle
 * of settings such as the banner's colours.
 */
public class AdMobExtras {
    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
