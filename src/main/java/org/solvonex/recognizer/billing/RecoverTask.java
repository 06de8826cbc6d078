/*
 * Recovers a license in the background by sending the coupon, PIN, email, device id and package
 * info to the activity's license service.
 */
package org.solvonex.recognizer.billing;

class RecoverTask extends RedeemLicenseActivity.LicenseTask {

	final RedeemLicenseActivity activity;
	final String couponCode;
	final String pin;
	final String email;

	RecoverTask(RedeemLicenseActivity activity, String couponCode, String pin, String email) {
		// The qualified super call makes this activity the enclosing instance of the inner
		// LicenseTask.
		activity.super();
		this.activity = activity;
		this.couponCode = couponCode;
		this.pin = pin;
		this.email = email;
	}

	@Override
	protected LicenseResponse fetchLicense(String productId) {
		return activity.licenseService.recoverLicense(productId, couponCode, pin,
				activity.getAndroidId(), email, activity.getAppPackageInfo());
	}

}
