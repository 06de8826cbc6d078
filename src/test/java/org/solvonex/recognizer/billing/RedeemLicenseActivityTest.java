package org.solvonex.recognizer.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.solvonex.hanzirecognizer.hkr.TestData;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResStrings;
import org.solvonex.recognizer.ViewIds;

/** Redeeming and recovering a licence against the refusing licence-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RedeemLicenseActivityTest {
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
        // Reset before each test, so a licence or purchase left by another test does not leak in.
        TestData.resetDatabases();
    }

    private RedeemLicenseActivity start() {
        return Robolectric.buildActivity(RedeemLicenseActivity.class,
                new Intent("org.solvonex.hanzirecognizer.REDEEM_LICENSE")).setup().get();
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() {
        RedeemLicenseActivity screen = start();
        // With both fields empty, one click sets both field errors. No toast appears, because no
        // answer came back from the server.
        screen.findViewById(ViewIds.redeem_license_button).performClick();
        assertEquals(screen.getString(ResStrings.coupon_code_required),
                ((TextView) screen.findViewById(ViewIds.coupon_code_text)).getError().toString());
        assertEquals(screen.getString(ResStrings.invalid_email_address),
                ((TextView) screen.findViewById(ViewIds.email_text)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void redeemAndRecoverAreAnsweredInvalid() throws Exception {
        // Runs AsyncTasks inline, so the request and its answer finish during the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RedeemLicenseActivity screen = start();
        ((TextView) screen.findViewById(ViewIds.email_text)).setText("user@example.com");
        ((TextView) screen.findViewById(ViewIds.coupon_code_text)).setText("COUPON");
        screen.findViewById(ViewIds.redeem_license_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(ResStrings.invalid_coupon_or_pin), ShadowToast.getTextOfLatestToast());

        // The two modes share one radio group: choosing recovery switches the button and the PIN.
        screen.findViewById(ViewIds.recover_license_rb).performClick();
        assertEquals(View.GONE, screen.findViewById(ViewIds.redeem_license_button).getVisibility());
        assertTrue(screen.findViewById(ViewIds.recovery_pin_text).isEnabled());
        ((TextView) screen.findViewById(ViewIds.recovery_pin_text)).setText("1234");
        // Cleared so the next assertion sees a new toast, not the identical redeem toast still
        // left from above.
        ShadowToast.reset();
        screen.findViewById(ViewIds.recover_license_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(ResStrings.invalid_coupon_or_pin), ShadowToast.getTextOfLatestToast());
        // Neither refusal leaves the user licensed.
        assertFalse(RecognizerApplication.getInstance().getBilling().hasLicense());
    }
}
