package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' AdProperties (the ads SDK cannot be had here): facts about a
 * loaded ad.
 */
public class AdProperties {
}
