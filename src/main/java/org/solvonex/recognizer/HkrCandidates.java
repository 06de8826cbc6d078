package org.solvonex.recognizer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ViewIdRes;

/**
 * Base of the candidate list screens. Subclasses set the content view; its candidates_root layout
 * holds the ad banner that candidatesController shows unless the app is licensed.
 */
public class HkrCandidates extends AppCompatActivity {

    /**
     * Set in onCreate. The ad listener, onPause and onDestroy use it without a null check.
     */
    protected AdController candidatesController;

    /**
     * Forwards the ad-loaded event to the controller so the ad view becomes visible.
     */
    private com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
        public void onAdLoaded() {
            // Runs on the ad-loaded callback. The banner stays hidden until an ad has arrived.
            candidatesController.slideInAds();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        candidatesController = new AdController(this, adListener, ViewIdRes.candidates_root,
                ViewIdRes.ad);
    }

    @Override
    protected void onPause() {
        super.onPause();
        candidatesController.pauseAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        candidatesController.destroyAd();
    }
}
