/*
 * Shows a quiz's level, score rate and "correct of total" score from the QuizSummary passed in the
 * Intent, and hosts a banner ad through AdController. A Google Mobile Ads listener slides the ad
 * in once it loads, onResume updates its visibility and onDestroy destroys it. The Amazon ad
 * callbacks are implemented empty.
 */
package org.solvonex.recognizer.quiz;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

import org.solvonex.recognizer.ActionBarActivity;
import org.solvonex.recognizer.AdController;
import org.solvonex.recognizer.LayoutRes;
import org.solvonex.recognizer.ResStrings;
import org.solvonex.recognizer.ViewIds;

public class QuizResults extends ActionBarActivity implements AdListener {
	private QuizSummary summary;

	private TextView levelText;
	private TextView scoreRateText;
	private TextView scoreText;

	/**
	 * Built in onCreate with the ad listener below and the root and ad view ids, which it uses to
	 * place the ad.
	 */
	private AdController adController;
	/**
	 * Ad events from this listener are passed on to adController.slideInAds.
	 */
	private com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
		@Override
		public void onAdLoaded() {
			adController.slideInAds();
		}
	};

	private void bindViews() {
		levelText = (TextView) findViewById(ViewIds.level_text);
		scoreRateText = (TextView) findViewById(ViewIds.score_rate_text);
		scoreText = (TextView) findViewById(ViewIds.score_text);
	}

	/**
	 * The score rate is a rounded percentage string, e.g. 7 correct of 9 gives 77.78, which
	 * HALF_UP rounds to "78".
	 */
	private void showResults() {
		levelText.setText(getResources().getString(ResStrings.quiz_level_description, summary.getLevel()));
		scoreRateText.setText(getResources().getString(ResStrings.score_rate, summary.getScoreRate()));
		scoreText.setText(getResources().getString(ResStrings.quiz_result_score,
				summary.getCorrectCount(), summary.getTotalCount()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress feature is requested before super.onCreate, then hidden once the layout
		// exists.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// Same extra key QuizResultsFragment reads, so the list and the score show the same
		// summary.
		summary = (QuizSummary) getIntent().getSerializableExtra("org.solvonex.recognizer.QUIZ");

		setTitle(ResStrings.quiz_results);

		setContentView(LayoutRes.quiz_results);
		setSupportProgressBarIndeterminateVisibility(false);

		getSupportActionBar().setHomeButtonEnabled(true);

		bindViews();

		adController = new AdController(this, adListener, ViewIds.quiz_results_root, ViewIds.ad);

		showResults();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The null check covers an onDestroy reached without onCreate having assigned the
		// controller.
		if (adController != null)
			adController.destroyAd();
	}

	@Override
	protected void onResume() {
		super.onResume();

		adController.updateAdVisibility();
	}

	/**
	 * The Amazon listener callbacks do nothing; ad placement is handled only by the Google
	 * listener above.
	 */
	@Override
	public void onAdCollapsed(Ad ad) {
	}

	@Override
	public void onAdDismissed(Ad ad) {
	}

	@Override
	public void onAdExpanded(Ad ad) {
	}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
	}

	@Override
	public void onAdLoaded(Ad ad, AdProperties adProps) {
	}
}
