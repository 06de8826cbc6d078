package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' AdRequest and its builder (the ads SDK cannot be had here): the
 * network extras a banner is loaded with.
 */
public class d_2 {
    final Bundle extras;

    d_2(Bundle extras) {
        this.extras = extras;
    }

    /** The request builder. */
    public static class a_2 {
        private final Bundle extras = new Bundle();

        /** Adds network extras to the request. */
        public a_2 a(com.google.android.gms.ads.mediation.a0.a_2 networkExtras) {
            extras.putAll(networkExtras.getExtras());
            return this;
        }

        /** Builds the request. */
        public d_2 a() {
            return new d_2(new Bundle(extras));
        }
    }
}
