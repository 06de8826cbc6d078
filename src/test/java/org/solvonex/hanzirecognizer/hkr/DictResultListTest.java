package org.solvonex.hanzirecognizer.hkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.solvonex.recognizer.CharacterDetails;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.history.HistoryDatabase;

import app.resources.ViewIdRes;

/**
 * Robolectric tests of the compound word list that the hanzi detail opens for the words starting
 * with 女.
 */
@RunWith(RobolectricTestRunner.class)
public class DictResultListTest {

    @Before
    public void setUp() throws Exception {
        // The test data is installed before each test and its databases are reset after it, so a
        // history row from one test never counts in the next.
        TestData.install(RuntimeEnvironment.getApplication());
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
        // setup() runs the activity through create, start and resume, so the search has begun by
        // the time it returns.
        return Robolectric.buildActivity(DictResultList.class, intent).setup().get();
    }

    @Test
    public void licensedSearchListsWordsAndOpensOne() throws Exception {
        // The licence is granted before the activity starts; without it the feature dialog is
        // shown and nothing is searched, as the second test checks.
        RecognizerApplication.getInstance().getBilling().grantLicense();
        final DictResultList activity = start();
        // The title is set only once the search has finished, so it is polled rather than read
        // once.
        TestData.waitFor(() -> "1 results for 女".contentEquals(activity.getTitle()));

        ListView list = activity.findViewById(android.R.id.list);
        // A null convertView makes the adapter build a new row instead of reusing one.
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

        // Long press: the action mode copies the reading.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // actionMode is private and read by reflection, so renaming the field breaks this test.
        Field mode = DictResultListFragment.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((MenuBuilder) ((ActionMode) mode.get(activity.getSupportFragmentManager()
                .findFragmentById(ViewIdRes.result_list))).getMenu())
                .performIdentifierAction(ViewIdRes.menu_dict_result_context_copy_reading, 0);
        // The toast gives the reading with tone numbers (nu:3 ren2), not the tone marks shown in
        // the row.
        assertEquals("Copied nu:3 ren2 to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlicensedShowsTheFeatureDialogAndSearchesNothing() {
        DictResultList activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Compound word search"));
        ListView list = activity.findViewById(android.R.id.list);
        // Without the licence the list stays empty.
        assertEquals(0, list.getAdapter().getCount());
    }
}
