package org.solvonex.hanzirecognizer.hkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solvonex.recognizer.CharacterDetails;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.billing.LicenseChecker;
import org.solvonex.recognizer.history.HistoryDatabase;

import app.resources.ViewIdRes;

@RunWith(RobolectricTestRunner.class)
public class DictResultListTest {

    @Before
    public void setUp() throws Exception {
        TestData.install(RuntimeEnvironment.getApplication());
        // The checker caches a granted licence in a static field; forget another test's grant.
        Field cached = LicenseChecker.class.getDeclaredField("cachedLicensed");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        TestData.resetDatabases();
    }

    /** The intent of the hanzi detail's "words starting with" link for 女. */
    private DictResultList start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictResultList.class)
                .putExtra("org.solvonex.hanzirecognizer.hkr.compoundSearchKey", "女")
                .putExtra("org.solvonex.hanzirecognizer.hkr.isStartingChar", true)
                .putExtra("org.solvonex.hanzirecognizer.hkr.isTraditional", false);
        return Robolectric.buildActivity(DictResultList.class, intent).setup().get();
    }

    /** Runs main-looper tasks until the condition holds (the loader works on its own thread). */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void licensedSearchListsWordsAndOpensOne() throws Exception {
        RecognizerApplication.getInstance().getBilling().grantLicense();
        final DictResultList activity = start();
        idleUntil(() -> "1 results for 女".contentEquals(activity.getTitle()));

        ListView list = activity.findViewById(android.R.id.list);
        DictionaryItemView row = (DictionaryItemView) list.getAdapter().getView(0, null, list);
        assertEquals("女人", ((TextView) row.findViewById(ViewIdRes.headword_text)).getText().toString());
        assertEquals("nǚ rén", ((TextView) row.findViewById(ViewIdRes.reading_text)).getText().toString());
        assertEquals("woman", ((TextView) row.findViewById(ViewIdRes.meaning_text)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryEntryDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("女人", ((PathEntry) next.getSerializableExtra("org.solvonex.recognizer.dictionaryEntry")).getName());
        assertEquals(CharacterDetails.DetailsParent.DICT_CANDIDATES.ordinal(),
                next.getIntExtra("org.solvonex.recognizer.detailsParent", -1));
        // One history row per opened word.
        assertEquals(1, HistoryDatabase.getInstance(activity).querySearchHistory().getCount());
    }

    @Test
    public void unlicensedShowsTheFeatureDialogAndSearchesNothing() {
        DictResultList activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Compound word search"));
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
    }
}
