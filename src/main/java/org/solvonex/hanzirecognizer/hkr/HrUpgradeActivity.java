/*
 * Feeds the premium product id from string resources to the shared upgrade screen; purchase
 * results are ignored.
 */
package org.solvonex.hanzirecognizer.hkr;

import app.resources.generated.StringRes;
import org.solvonex.recognizer.billing.UpgradeActivityV3;

public class HrUpgradeActivity extends UpgradeActivityV3 {

    @Override
    protected String getPremiumProductId() {
        return getResources().getString(StringRes.premimum_product_id);
    }

	@Override
	public void onPurchaseResult(String productId, String purchaseToken) {
	}

}
