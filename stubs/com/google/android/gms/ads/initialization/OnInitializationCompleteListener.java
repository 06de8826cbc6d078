package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' initialisation callback (the ads SDK cannot be had here).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
