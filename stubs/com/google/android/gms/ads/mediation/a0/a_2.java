package com.google.android.gms.ads.mediation.a0;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' AdMob network extras (the ads SDK cannot be had here): a bundle
 * of settings such as the banner's colours.
 */
public class a_2 {
    private final Bundle extras;

    public a_2(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
