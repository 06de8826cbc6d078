package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' AdTargetingOptions (the ads SDK cannot be had here): the
 * targeting an ad is loaded with; the app sets none.
 */
public class AdTargetingOptions {
}
