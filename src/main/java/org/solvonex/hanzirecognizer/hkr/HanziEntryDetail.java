/*
 * Shows one dictionary entry by adding a HanziDetailFragment built from the launching intent's
 * extras, and runs a banner ad through AdController. Ad callbacks drive the controller: a loaded
 * ad slides the ads in, a failed load replaces the view, onResume refreshes visibility and
 * onDestroy destroys the ad. Up navigation reads the detailsParent ordinal from the intent to pick
 * the screen to return to.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;

import org.solvonex.hanzirecognizer.history.HrFavoritesAndHistory;
import org.solvonex.recognizer.AdController;
import org.solvonex.recognizer.CharacterDetails;

import app.resources.generated.LayoutRes;
import app.resources.ViewIdRes;

public class HanziEntryDetail extends CharacterDetails {

    private static final String TAG = HanziEntryDetail.class.getSimpleName();
    private AdController adController;

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        adController.replaceWithAdView();
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        adController.slideInAds();
    }

    @Override
    public void onAdDismissed(Ad ad) {
        // No-op
    }

    /**
     * Created with the activity, before onCreate assigns adController; it touches the controller
     * only when a load is reported, after onCreate has passed it to the controller.
     */
    private com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
        public void onAdLoaded() {
            adController.slideInAds();
        }
    };

    @Override
    public Intent getParentActivityIntent() {
        Log.d(TAG, "getParentActivityIntent");
        // An intent without the extra gives ordinal 0; the value must be a valid index into
        // DetailsParent.
        int parentIndex = getIntent().getIntExtra(
                "org.solvonex.recognizer.detailsParent", 0);
        DetailsParent parent = DetailsParent.values()[parentIndex];
        Log.d(TAG, "parent " + parent);
        switch (parent) {
            case CANDIDATES:
                // Back to the existing screen, which keeps the extras it was started with.
                return new Intent(this, HanziCandidates.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            case FAVORITES: {
                Intent i = new Intent(this,
                        HrFavoritesAndHistory.class);
                // Opens the shared favorites and history screen on tab 0; the HISTORY case below
                // uses tab 1.
                i.putExtra("org.solvonex.recognizer.favoritesAndHistorySelectedTabIdx", 0);
                return i;
            }
            case HISTORY: {
                Intent i = new Intent(this,
                        HrFavoritesAndHistory.class);
                i.putExtra("org.solvonex.recognizer.favoritesAndHistorySelectedTabIdx", 1);
                return i;
            }
            case MAIN:
                return getMainActivityIntent();
        }
        // Any parent value not matched above falls back to the default parent intent.
        return super.getParentActivityIntent();
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        Log.d(TAG, "getSupportParentActivityIntent");
        // Sends the support library's up navigation through the same parent choice.
        return getParentActivityIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress feature has to be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.hanzi_entry_details);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.adController = new AdController(this, adListener,
                ViewIdRes.hanziDetailLayout, ViewIdRes.ad);
        // The volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // On recreation the fragment manager restores the detail fragment, so it is added only on
        // first creation to avoid a second copy.
        if (savedInstanceState == null) {
            Fragment detail = new HanziDetailFragment();
            detail.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(
                    ViewIdRes.entry_detail, detail).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adController is assigned partway through onCreate, so it can still be null here.
        if (adController != null) {
            adController.destroyAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adController.updateAdVisibility();
    }

}
