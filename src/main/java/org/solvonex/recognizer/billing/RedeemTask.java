/*
 * Redeems a coupon in the background through the activity's license service, sending the coupon,
 * email, device id and package info; unlike recovery, no PIN is sent.
 */
package org.solvonex.recognizer.billing;

class RedeemTask extends RedeemLicenseActivity.LicenseTask {

	final RedeemLicenseActivity activity;
	final String couponCode;
	final String email;

	RedeemTask(RedeemLicenseActivity activity, String couponCode, String email) {
		// The qualified super call binds this inner task to the given activity.
		activity.super();
		this.activity = activity;
		this.couponCode = couponCode;
		this.email = email;
	}

	@Override
	protected LicenseResponse fetchLicense(String productId) {
		return activity.licenseService.redeemLicense(productId, couponCode,
				activity.getAndroidId(), email, activity.getAppPackageInfo());
	}
}
