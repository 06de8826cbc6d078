package org.solvonex.hanzirecognizer.hkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResStrings;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.billing.BillingDatabase;
import org.solvonex.recognizer.billing.LicenseChecker;
import org.solvonex.recognizer.billing.s.BillingHelper;
import org.solvonex.recognizer.billing.s.BillingInventory;
import org.solvonex.recognizer.billing.s.BillingResult;

/** Licence gate, ads, purchase sync at start and the upgrade screen, against the refusing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @BeforeClass
    public static void startLicenceServer() throws Exception {
        TestData.startLicenceServer();
    }

    @AfterClass
    public static void stopLicenceServer() {
        TestData.stopLicenceServer();
    }

    @Before
    public void setUp() throws Exception {
        TestData.resetDatabases();
    }

    /** The licence cache and the billing store are static: later tests start unlicensed. */
    @After
    public void forgetLicence() throws Exception {
        // Only these two are cleared here. setUp clears the rest before the next test.
        for (Field f : new Field[] {LicenseChecker.class.getDeclaredField("cachedLicensed"),
                BillingDatabase.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static boolean licensed() throws Exception {
        return RecognizerApplication.getInstance().getBilling().hasLicense();
    }

    private RecognizeHanziActivity startMain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestData.install(RuntimeEnvironment.getApplication());
        RecognizeHanziActivity main = Robolectric.buildActivity(RecognizeHanziActivity.class).setup().get();
        // Runs the work posted during setup, so the ad and the permission request exist before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The storage permission request comes first.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    @Test
    public void unlicensedMainScreenShowsTheAd() throws Exception {
        RecognizeHanziActivity main = startMain();
        ViewGroup ad = main.findViewById(ViewIds.ad);
        assertTrue(ad.isShown());
        assertEquals("loaded banner", 1, ad.getChildCount());
        // When that ad fails, a Google banner takes its place under the same id.
        main.onAdFailedToLoad(null, null);
        assertTrue(main.findViewById(ViewIds.ad) instanceof AdView);
    }

    @Test
    public void detailScreenShowsTheAdUntilLicensed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        TestData.install(context);
        // The entry comes from the dictionary that install just built, so install must come before
        // this lookup.
        Intent intent = new Intent(context, HanziEntryDetail.class).putExtra(
                "org.solvonex.recognizer.characterEntry",
                CedictDatabase.getInstance(context).lookupCharacter("一", false));
        Activity detail = Robolectric.buildActivity(HanziEntryDetail.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded banner", 1, ((ViewGroup) detail.findViewById(ViewIds.ad)).getChildCount());

        RecognizerApplication.getInstance().getBilling().grantLicense();
        // A second activity is built after the grant. The first one is not checked again.
        detail = Robolectric.buildActivity(HanziEntryDetail.class, intent).setup().get();
        assertNull(detail.findViewById(ViewIds.ad));
    }

    @Test
    public void grantedLicenceRemovesTheAd() throws Exception {
        RecognizerApplication.getInstance().getBilling().grantLicense();
        assertNull(startMain().findViewById(ViewIds.ad));
    }

    @Test
    public void storePurchaseAtStartIsRefusedByTheLicenceServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BillingHelper.addPurchase(app, "{\"orderId\":\"1\",\"packageName\":\"" + app.getPackageName()
                + "\",\"productId\":\"" + app.getString(ResStrings.premimum_product_id)
                + "\",\"purchaseTime\":1,\"purchaseState\":0}", "c2lnbmF0dXJl");
        // Runs AsyncTasks inline on the calling thread, so the purchase sync finishes while
        // startMain runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RecognizeHanziActivity main = startMain();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(licensed());
        // The refused purchase is also removed from the local billing store, not just left
        // unlicensed.
        assertTrue(BillingDatabase.getInstance(app).getAllPurchases().isEmpty());
        assertNotNull(main.findViewById(ViewIds.ad));
    }

    @Test
    public void upgradeScreenShowsTheStorePriceAndBuyingLeavesTheUserUnpaid() throws Exception {
        Activity screen = Robolectric.buildActivity(HrUpgradeActivityV3.class,
                new Intent("org.solvonex.hanzirecognizer.UPGRADE")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String sku = screen.getString(ResStrings.premimum_product_id);
        String[] reported = new String[1];
        BillingHelper store = new BillingHelper(screen);
        // An empty listener is enough, because every callback of this interface has a default
        // body.
        store.startSetup(new BillingHelper.SetupFinishedListener() { });
        shadowOf(Looper.getMainLooper()).idle();
        store.queryInventoryAsync(true, List.of(sku), new BillingHelper.InventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, BillingInventory inv) {
                // An array slot, because the callback cannot assign a local.
                reported[0] = inv.getSkuDetails(sku).getPrice();
            }
        });
        // Idles so the posted inventory results, this helper's and the screen's, arrive before the
        // price is compared.
        shadowOf(Looper.getMainLooper()).idle();
        TextView price = screen.findViewById(ViewIds.upgrade_price);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals(screen.getString(ResStrings.upgrade_price, reported[0]), price.getText().toString());
        // The offer hides Restore: opening the screen already restores stored purchases.
        assertEquals(View.GONE, screen.findViewById(ViewIds.restore_transactions_button).getVisibility());

        View buy = screen.findViewById(ViewIds.upgrade_button);
        buy.performClick();
        // Buying first asks for confirmation. The dialog's positive button starts the purchase.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(ResStrings.purchase_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isEnabled());
        assertFalse(licensed());
    }
}
