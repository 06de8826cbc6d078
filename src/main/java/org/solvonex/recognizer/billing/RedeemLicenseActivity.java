/*
 * Lets the user either redeem a coupon for a license or recover one with a PIN, then unlocks
 * premium and moves on to the upgrade screen. The redeem radio picks the mode, which shows one
 * action button and lets the PIN field be edited only for recovery. A click validates the form and
 * starts a background LicenseTask whose subclass supplies the service call. The task locks the
 * form while it runs, then unlocks it and acts on the response status. onStart leaves at once for
 * the upgrade screen when a license is already held.
 */
package org.solvonex.recognizer.billing;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Pattern;

import org.solvonex.recognizer.ActionBarActivity;
import org.solvonex.recognizer.DialogFactory;
import org.solvonex.recognizer.PreferencesBase;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResStrings;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.LayoutRes;
import org.solvonex.recognizer.uitl.StringJoiner;

public class RedeemLicenseActivity extends ActionBarActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = RedeemLicenseActivity.class
			.getSimpleName();

	Pattern emailPattern = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	private RadioButton redeemLicenseRadio;

	private RadioButton recoverLicenseRadio;

	private TextView emailText;

	private TextView couponCodeText;

	private TextView recoveryPinText;

	private Button redeemLicenseButton;

	private Button recoverLicenseButton;

	/**
	 * Used by the task subclasses from their background thread.
	 */
	LicenseService licenseService = new LicenseService();

	private void disableFields() {
		setFieldsEnabled(false);

	}

	private void enableFields() {
		setFieldsEnabled(true);
	}

	private void bindViews() {
		redeemLicenseRadio = (RadioButton) findViewById(ViewIds.redeem_license_rb);
		redeemLicenseRadio.setOnCheckedChangeListener(this);
		recoverLicenseRadio = (RadioButton) findViewById(ViewIds.recover_license_rb);
		recoverLicenseRadio.setOnCheckedChangeListener(this);
		emailText = (TextView) findViewById(ViewIds.email_text);
		couponCodeText = (TextView) findViewById(ViewIds.coupon_code_text);
		recoveryPinText = (TextView) findViewById(ViewIds.recovery_pin_text);
		redeemLicenseButton = (Button) findViewById(ViewIds.redeem_license_button);
		redeemLicenseButton.setOnClickListener(this);
		recoverLicenseButton = (Button) findViewById(ViewIds.recover_license_button);
		recoverLicenseButton.setOnClickListener(this);
	}

	/**
	 * Reads the secure device identifier and falls back to a fixed constant string when the
	 * setting returns null, so the license calls always get a non-null id.
	 */
	final String getAndroidId() {
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (deviceId == null) {
			deviceId = "deadbeefdeadbeaf";
		}

		return deviceId;
	}

	/**
	 * Looks up this app's own package info with no flags and returns null if NameNotFoundException
	 * is thrown; that null is passed on to the service as is.
	 */
	final PackageInfo getAppPackageInfo() {
		PackageManager manager = getPackageManager();

		try {
			return manager
					.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Package not found!?");
			return null;
		}
	}

	private void openUpgradeScreen() {
		// Starts an implicit intent whose action is the application package name followed by
		// ".UPGRADE".
		startActivity(new Intent(getApplication().getPackageName() + ".UPGRADE"));
	}

	protected String getPremiumProductId() {
		return getResources().getString(ResStrings.premimum_product_id);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Events from the recover radio are ignored here, so the mode follows the redeem radio's
		// checked state alone.
		if (buttonView.getId() == ViewIds.redeem_license_rb) {
			updateModeViews(isChecked);
		}
	}

	@Override
	public void onClick(View view) {
		// All checks run before the button is tested, so every field error shows at once. An empty
		// email fails both the required and the format check, and the later message replaces the
		// earlier one.
		String couponCode = couponCodeText.getText().toString();
		boolean invalid = false;

		if (StringJoiner.isEmpty(couponCode)) {
			couponCodeText.setError(getString(ResStrings.coupon_code_required));
			invalid = true;
		}

		String email = emailText.getText().toString().trim();

		if (StringJoiner.isEmpty(email)) {
			emailText.setError(getString(ResStrings.email_address_required));
			invalid = true;
		}

		if (!isValidEmail(email)) {
			emailText.setError(getString(ResStrings.invalid_email_address));
			invalid = true;
		}

		// Only the recover button also requires a PIN; other view ids fall through and do nothing.
		if (view.getId() == ViewIds.redeem_license_button) {
			if (invalid) {

				return;
			}

			redeemLicense(getPremiumProductId(), couponCode, email);
		} else if (view.getId() == ViewIds.recover_license_button) {

			String pin = recoveryPinText.getText().toString().trim();

			if (StringJoiner.isEmpty(pin)) {
				recoveryPinText.setError(getString(ResStrings.pin_required));
				invalid = true;
			}

			if (invalid) {
				return;
			}

			recoverLicense(getPremiumProductId(), couponCode, email, pin);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes ahead of
		// super.onCreate and setContentView.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.redeem_license);
		bindViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start, not just at creation, so coming back here once a license exists
		// goes straight to the upgrade screen and closes this one.
		try {
			if (RecognizerApplication.getInstance().getBilling().hasLicense()) {
				openUpgradeScreen();
				finish();
			}
		} catch (LicenseException e) {
			// A LicenseException leaves the form in place and shows a dialog from the
			// finish-dialog factory.
			DialogFactory.createFinishDialog(this, ResStrings.license_corrupted_title,
					ResStrings.license_corrupted_message).show();
		}

	}

	/**
	 * Shows only the button for the current mode and lets the PIN be edited only in recover mode.
	 */
	private void updateModeViews(boolean redeemMode) {
		redeemLicenseButton.setVisibility(redeemMode ? View.VISIBLE : View.GONE);
		recoverLicenseButton.setVisibility(redeemMode ? View.GONE
				: View.VISIBLE);
		recoveryPinText.setEnabled(!redeemMode);
	}

	private void setFieldsEnabled(boolean enabled) {
		redeemLicenseRadio.setEnabled(enabled);
		recoverLicenseRadio.setEnabled(enabled);
		emailText.setEnabled(enabled);
		couponCodeText.setEnabled(enabled);
		recoveryPinText.setEnabled(enabled);
		redeemLicenseButton.setEnabled(enabled);
		recoverLicenseButton.setEnabled(enabled);
	}

	private boolean isValidEmail(String email) {
		return emailPattern.matcher(email).find();
	}

	private void redeemLicense(String productId, String couponCode, String email) {
		new RedeemTask(this, couponCode, email).execute(productId);
	}

	private void recoverLicense(String productId, String couponCode,
			String email, String pin) {
		new RecoverTask(this, couponCode, pin, email).execute(productId);
	}

	/**
	 * Runs one license request off the main thread; subclasses supply fetchLicense, and the
	 * product id is the first execute argument.
	 */
	abstract class LicenseTask extends AsyncTask<String, Void, LicenseResponse> {

		/**
		 * Set only when fetchLicense throws; onPostExecute reads its message when the response is
		 * null.
		 */
		Exception lastError;

		@Override
		protected LicenseResponse doInBackground(String... productId) {
			try {
				// Only the first argument is read; both callers pass exactly one product id.
				return fetchLicense(productId[0]);
			} catch (Exception e) {
				Log.e(TAG, "Error redeeming license: " + e.getMessage(), e);
				lastError = e;
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the form is locked before the
			// request starts and a second click cannot start another task.
			setSupportProgressBarIndeterminateVisibility(true);
			disableFields();
			Toast.makeText(RedeemLicenseActivity.this,
					ResStrings.retrieving_license, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onPostExecute(LicenseResponse response) {
			setSupportProgressBarIndeterminateVisibility(false);
			enableFields();
			// Must follow enableFields, which turns on every view including the PIN field; this
			// restores the current mode's button visibility and PIN state.
			updateModeViews(redeemLicenseRadio.isChecked());

			AppCompatActivity activity = RedeemLicenseActivity.this;

			// A null response means fetchLicense threw, and the caught error's message is
			// formatted into the error string.
			if (response == null) {
				Toast.makeText(
						activity,
						getResources().getString(
								ResStrings.error_redeeming_license,
								lastError.getMessage()), Toast.LENGTH_LONG).show();
			} else if (response.isOk()) {
				// A successful response for a different product is reported as an invalid coupon
				// or PIN and grants nothing.
				if (!response.getProductId().equals(getPremiumProductId())) {
					Toast.makeText(activity, ResStrings.invalid_coupon_or_pin,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The license is granted and the pdi preference enabled before leaving for the
				// upgrade screen.
				RecognizerApplication.getInstance().getBilling().grantLicense();
				PreferencesBase.setPdiEnabled(activity, true);
				Toast.makeText(activity, ResStrings.successfully_redeemed_license,
						Toast.LENGTH_SHORT).show();
				openUpgradeScreen();
				finish();
			} else if (response.getStatusCode() == 1) {
				Toast.makeText(activity, ResStrings.invalid_coupon_or_pin,
						Toast.LENGTH_SHORT).show();
			} else if (response.getStatusCode() == 2) {
				Toast.makeText(activity, ResStrings.maxed_license,
						Toast.LENGTH_SHORT).show();
			} else if (response.getStatusCode() == 3) {
				recoverLicenseRadio.setChecked(true);
				recoveryPinText.requestFocus();
				Toast.makeText(activity, ResStrings.needs_recovery,
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Called on the background thread from doInBackground, which catches anything it throws.
		 */
		protected abstract LicenseResponse fetchLicense(String productId);
	}

}
