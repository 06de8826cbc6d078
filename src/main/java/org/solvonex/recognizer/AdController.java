package org.solvonex.recognizer;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.solvonex.recognizer.billing.LicenseChecker;
import org.solvonex.recognizer.billing.LicenseException;
import org.solvonex.recognizer.uitl.DeviceUtils;

/**
 * Display ads on the supplied activity. Manage all ad visibility. Handle pausing, resuming, and change
 * upon purchasing extended version.
 */
public class AdController {

	/**
	 * The Amazon listener is taken from the activity only when the activity implements it.
	 * Otherwise it stays null, and attachAdView passes that null to the layout.
	 */
	private Activity activity;

	private AdView adView;
	private AdLayout adLayout;
	private int containerId;
	private int adViewId;

	private com.google.android.gms.ads.AdListener adListener;
	private com.amazon.device.ads.AdListener amazonListener;

	private static final String TAG = "a";

	public AdController(Activity activity, com.google.android.gms.ads.AdListener adListener, int containerId,
			int adViewId) {
		this.activity = activity;
		this.adListener = adListener;

		// Checked with instanceof, so an activity without the Amazon listener still works with
		// Google ads.
		if (activity instanceof com.amazon.device.ads.AdListener) {
			this.amazonListener = (com.amazon.device.ads.AdListener) activity;
		}

		this.containerId = containerId;
		this.adViewId = adViewId;
	}

	private LicenseChecker getLicenseChecker() {
		return RecognizerApplication.getInstance().getBilling();
	}

	/**
	 * Load an ad with a custom color theme: black background with white text.
	 */
	private void loadAdWithTheme() {
		// Colors are written as six hex digits with no leading '#'.
		Bundle extras = new Bundle();
		extras.putString("color_bg", "000000");
		extras.putString("color_bg_top", "FFFFFF");
		extras.putString("color_border", "FFFFFF");
		extras.putString("color_link", "000080");
		extras.putString("color_text", "FFFFFF");
		extras.putString("color_url", "CCCCCC");

		AdMobExtras extrasPack = new AdMobExtras(extras);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addNetworkExtras(extrasPack);
		AdRequest request = builder.build();

		adView.loadAd(request);
	}

	private void removeAdView() {
		// The container must be a LinearLayout or this cast throws. With no attached view nothing
		// is removed, so repeated calls are harmless.
		LinearLayout container = (LinearLayout) activity
				.findViewById(containerId);
		View attachedAdView = activity.findViewById(adViewId);
		if (attachedAdView != null) {
			container.removeView(attachedAdView);
		}
	}

	/**
	 * Stops ad activity while activity is in the background.
	 */
	public void pauseAd() {
		// The view is looked up by id on each call rather than taken from the field. When the id
		// does not resolve to an AdView, nothing happens.
		View potentialAdView = activity.findViewById(adViewId);
		AdView adView = null;
		if (potentialAdView instanceof AdView) {
			adView = (AdView) potentialAdView;
			if (adView != null) {
				adView.pause();
			}
		}
	}

	public void updateAdVisibility() {
		// On these versions the license check runs on the calling thread. Older versions run it in
		// a background task and touch views only in onPostExecute.
		if (DeviceUtils.isIceCreamSandwichOrLater()) {
			try {
				if (getLicenseChecker().hasLicense()) {
					removeAdView();
				} else {
					pauseAd();
					attachAdView(adViewId);
				}
			} catch (LicenseException ex) {
				// A corrupt license store ends in a non-cancelable dialog whose OK button finishes
				// the activity.
				Log.e(TAG, "License DB corrupt: " + ex.getMessage(), ex);
				Dialog dialog = DialogFactory.createFinishDialog(activity,
						StringRes.license_corrupted_title,
						StringRes.license_corrupted_message);
				dialog.show();
			}
		} else {
			// Check whether an ad should be displayed, attach ad view if necessary
			new AsyncTask<Void, Void, Boolean>() {
				// Set on the background thread and read in onPostExecute. When it is set, the
				// false result is ignored and the dialog is shown instead of changing ads.
				LicenseException licenseException;

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						return getLicenseChecker().hasLicense();
					} catch (LicenseException ex) {
						Log.e(TAG, "License DB corrupt: " + ex.getMessage(), ex);
						licenseException = ex;
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean hasLicense) {
					if (licenseException != null) {
						Dialog dialog = DialogFactory.createFinishDialog(activity,
								StringRes.license_corrupted_title,
								StringRes.license_corrupted_message);
						dialog.show();
					} else {
						if (hasLicense) {
							removeAdView();
						} else {
							attachAdView(adViewId);
						}
					}
				}

			}.execute();
		}
	}

	/**
	 * Sets the options and the loads the ads.
	 * 
	 * @param adViewId the ID of the ad layout.
	 */
	public void attachAdView(int adViewId) {
		// The id may resolve to either provider's view. Each branch handles only its own type and
		// stores the view for slideInAds. An id matching neither type does nothing.
		View potentialAdView = activity.findViewById(adViewId);
		if (potentialAdView instanceof AdView) {
			adView = (AdView) potentialAdView;
			if (adView != null) {
				if (adView.getAdUnitId() == null) {
					adView.setAdUnitId(activity.getString(StringRes.ad_unit_id));
				}

				if (adView.getAdSize() == null) {
					adView.setAdSize(AdSize.SMART_BANNER);
				}

				adView.setAdListener(adListener);
				loadAdWithTheme();
			}
		}

		if (potentialAdView instanceof AdLayout) {
			adLayout = (AdLayout) potentialAdView;
			if (adLayout != null) {
				// Set the listener to respond to ad events
				adLayout.setListener(this.amazonListener);

				// Load the ad in the ad layout
				adLayout.loadAd(new AdTargetingOptions());
			}
		}
	}

	/**
	 * Recycles resources from ad. This should be called by the activity's {@link Activity#onDestroy()}.
	 */
	public void destroyAd() {
		View potentialAdView = activity.findViewById(adViewId);
		AdView adView = null;
		if (potentialAdView instanceof AdView) {
			adView = (AdView) potentialAdView;
			if (adView != null) {
				adView.destroy();
			}
		}

		if (potentialAdView instanceof AdLayout) {
			AdLayout layout = (AdLayout) potentialAdView;
			if (layout != null) {
				layout.destroy();
			}
		}
	}

	/**
	 * Replace an attached AdLayout with an AdView.
	 */
	public void replaceWithAdView() {
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		View originalView = activity.findViewById(adViewId);

		// Only an attached AdLayout is replaced, so calling this again after a swap adds no
		// further views.
		if (originalView == null || !(originalView instanceof AdLayout)) {
			return;
		}

		adView = new AdView(activity);
		// The new view takes the ad id, so pauseAd, resumeAd and destroyAd still find it.
		adView.setId(adViewId);
		adView.setAdUnitId(activity.getString(StringRes.ad_unit_id));
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(adListener);
		container.removeView(originalView);
		// Added without an index, so the new view goes to the end of the container.
		container.addView(adView);
		loadAdWithTheme();
		return;
	}

	/**
	 * Resumes ad from previous work. Call this in the activity's {@link Activity#onResume()}.
	 */
	public void resumeAd() {
		View potentialAdView = activity.findViewById(adViewId);
		AdView adView = null;
		if (potentialAdView instanceof AdView) {
			adView = (AdView) potentialAdView;
			if (adView != null) {
				adView.resume();
			}
		}
	}

	/**
	 * Animate the ads into appearance.
	 */
	public void slideInAds() {
		// Does nothing until attachAdView or replaceWithAdView has stored a view.
		if (adView == null && adLayout == null) {
			return;
		}

		// The animation resource's root must be a translate animation or this cast throws. Both
		// views share the same instance.
		TranslateAnimation anim = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
				AnimIds.slide_up);

		if (adView != null) {
			adView.startAnimation(anim);
		}

		if (adLayout != null) {
			adLayout.startAnimation(anim);
		}
	}
}
