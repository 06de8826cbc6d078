package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' AdError (the ads SDK cannot be had here): why an ad failed to
 * load. This stand-in's loads do not fail.
 */
public class AdError {
}
