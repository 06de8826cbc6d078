package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' AdListener (the ads SDK cannot be had here): the events of an
 * AdLayout.
 */
public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
