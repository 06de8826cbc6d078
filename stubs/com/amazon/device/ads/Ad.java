package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' Ad (the ads SDK cannot be had here): the ad an event is about.
 */
public interface Ad {
}
