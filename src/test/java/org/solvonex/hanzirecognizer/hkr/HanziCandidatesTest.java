package org.solvonex.hanzirecognizer.hkr;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.ClipboardManager;
import android.widget.Filterable;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.solvonex.recognizer.CharacterDetails;
import org.solvonex.recognizer.ExtraKeys;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.resources.ViewIdRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.solvonex.hanzirecognizer.hkr.TestData.nextActivity;

/**
 * Tests of the candidates list: opening details, the long-press action mode, and filtering.
 */
@RunWith(RobolectricTestRunner.class)
public class HanziCandidatesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void candidatesOpenDetailsAndActionModeCopiesAndSplitsWords() throws Exception {
        // External storage is marked as mounted before the test data is installed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestData.install(app);
        HistoryDatabase history = HistoryDatabase.getInstance(app);
        HistoryEntry favorite = new HistoryEntry("一", "yi1", "one");
        // Because 一 is a favourite, the detail intent below carries isFavorite true.
        favorite.setType(1);
        history.addFavorite(favorite);
        Intent intent = new Intent(app, HanziCandidates.class)
                .putExtra(ExtraKeys.CANDIDATES, new String[] {"一", "中国"})
                .putExtra("org.solvonex.recognizer.isDbAvailable", true);
        HanziCandidates activity = Robolectric.buildActivity(HanziCandidates.class, intent).setup().get();
        // The title counts the candidates passed in the intent.
        assertEquals("Candidates (2)", activity.getTitle().toString());
        HanziCandidatesFragment fragment = (HanziCandidatesFragment) activity
                .getSupportFragmentManager().findFragmentById(ViewIdRes.candidates_list);
        ListView list = fragment.getListView();

        // Position 0 is the single character 一 and opens HanziEntryDetail; position 1, the word
        // 中国, opens DictionaryEntryDetail.
        list.performItemClick(null, 0, 0);
        Intent next = nextActivity(activity);
        assertEquals(HanziEntryDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("一", ((DictionaryEntryItem) next.getSerializableExtra(
                "org.solvonex.recognizer.characterEntry")).getSimplified());
        assertEquals(CharacterDetails.DetailsParent.CANDIDATES.ordinal(),
                next.getIntExtra("org.solvonex.recognizer.detailsParent", -1));
        assertTrue(next.getBooleanExtra("org.solvonex.recognizer.isFavorite", false));
        // The lookup is saved in the search history as a simplified character.
        Cursor saved = history.querySearchHistory();
        saved.moveToFirst();
        assertEquals("一", HistoryDatabase.cursorToItem(saved).getCharacter());
        assertEquals(1, HistoryDatabase.cursorToItem(saved).getType());
        saved.close();
        list.performItemClick(null, 1, 1);
        assertEquals(DictionaryEntryDetail.class.getName(),
                nextActivity(activity).getComponent().getClassName());

        // Long press: the action mode copies the word and looks up its characters.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // actionMode is private and read by reflection, so renaming the field breaks this test.
        Field field = HanziCandidatesFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        MenuBuilder menu = (MenuBuilder) ((ActionMode) field.get(fragment)).getMenu();
        menu.performIdentifierAction(ViewIdRes.menu_context_candidates_copy, 0);
        assertEquals("中国", ((ClipboardManager) app.getSystemService(
                android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        // A new long press starts the mode again, and its menu is fetched again instead of the
        // earlier one being reused.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        menu = (MenuBuilder) ((ActionMode) field.get(fragment)).getMenu();
        menu.performIdentifierAction(ViewIdRes.menu_context_candidates_lookup_characters, 0);
        next = nextActivity(activity);
        assertEquals(HanziCandidates.class.getName(), next.getComponent().getClassName());
        // Each character of the word becomes one candidate of a new candidates screen.
        assertEquals("[中, 国]", Arrays.toString(next.getStringArrayExtra(ExtraKeys.CANDIDATES)));

        // Typed text filters the list; a tap and a long press act on the row as shown.
        ((Filterable) list.getAdapter()).getFilter().filter("中");
        // The filter runs asynchronously, so the count is polled.
        TestData.waitFor(() -> list.getAdapter().getCount() == 1);
        // After filtering, position 0 is 中国. Opening DictionaryEntryDetail shows that the tap uses
        // the filtered row, not the original 一.
        list.performItemClick(null, 0, 0);
        assertEquals(DictionaryEntryDetail.class.getName(),
                nextActivity(activity).getComponent().getClassName());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        menu = (MenuBuilder) ((ActionMode) field.get(fragment)).getMenu();
        // The copy gives 中国, again the filtered row at position 0.
        menu.performIdentifierAction(ViewIdRes.menu_context_candidates_copy, 0);
        assertEquals("中国", ((ClipboardManager) app.getSystemService(
                android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void intentWithoutExtrasListsNoCandidates() {
        // With no extras the list is empty and the title shows 0.
        HanziCandidates activity = Robolectric.buildActivity(HanziCandidates.class).setup().get();
        assertEquals("Candidates (0)", activity.getTitle().toString());
    }
}
