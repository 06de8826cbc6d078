package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobExtras;

/**
 * Stand-in for Google Mobile Ads' AdRequest and its builder (the ads SDK cannot be had here): the
 * network extras a banner is loaded with.
 */
public class AdRequest {
    final Bundle extras;

    AdRequest(Bundle extras) {
        this.extras = extras;
    }

    /** The request builder. */
    public static class Builder {
        private final Bundle extras = new Bundle();

        /** Adds network extras to the request. */
        public Builder addNetworkExtras(AdMobExtras networkExtras) {
            extras.putAll(networkExtras.getExtras());
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest(new Bundle(extras));
        }
    }
}
