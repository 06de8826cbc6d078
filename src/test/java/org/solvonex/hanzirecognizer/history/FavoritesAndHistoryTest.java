package org.solvonex.hanzirecognizer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvonex.hanzirecognizer.hkr.TestData.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.solvonex.hanzirecognizer.hkr.HanziRecognizerPreferences;
import org.solvonex.hanzirecognizer.R;
import org.solvonex.hanzirecognizer.hkr.TestData;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.anki.AnkiCollection;
import org.solvonex.recognizer.anki.Card;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;

/**
 * Each test starts from the five rows added in fill(). Favorites list as 漢, 你好, 汉 and history as
 * 電腦, 水, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndHistoryTest {
    private HistoryDatabase db;
    private ActivityController<HrFavoritesAndHistory> screen;
    private HrFavoritesAndHistory activity;

    @Before
    public void fill() throws Exception {
        // Clears both databases so rows from an earlier test never show up here.
        TestData.resetDatabases();
        db = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Times 1000 to 5000 fix the newest-first order. Types 0 and 1 pass the character filter
        // and type 3 passes the word filter.
        db.addFavorite(entry("汉", "han4", "Chinese/Han", 1), 1000);
        db.addFavorite(entry("你好", "ni3 hao3", "hello/hi", 3), 2000);
        db.addFavorite(entry("漢", "han4", "Chinese", 0), 3000);
        db.addSearchHistory(entry("水", "shui3", "water", 1), 4000);
        db.addSearchHistory(entry("電腦", "dian4 nao3", "computer", 2), 5000);
    }

    private static HistoryEntry entry(String c, String r, String m, int type) {
        HistoryEntry e = new HistoryEntry(c, r, m);
        e.setType(type);
        return e;
    }

    private void open(int tab) {
        // Tab 0 is favorites and tab 1 is history.
        Intent i = new Intent().putExtra("org.solvonex.recognizer.favoritesAndHistorySelectedTabIdx", tab);
        screen = Robolectric.buildActivity(HrFavoritesAndHistory.class, i).setup();
        activity = screen.get();
    }

    /** Headwords of the list rows as shown, once the loader has delivered n rows. */
    private List<String> rows(int n) throws Exception {
        ListView[] list = new ListView[1];
        // The loader delivers rows in the background, so this polls until the count matches. The
        // array lets the lambda hand the list view out.
        waitFor(() -> (list[0] = activity.findViewById(android.R.id.list)).getAdapter().getCount() == n);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // With a null convertView, each call builds a fresh row.
            shown.add(((TextView) list[0].getAdapter().getView(i, null, list[0])
                    .findViewById(ViewIds.character)).getText().toString());
        }
        return shown;
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private void pick(int item) {
        // Acts on the most recently shown dialog only. The item index counts from 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private String toast() throws Exception {
        // Polls because the toast comes from a background task. Callers reset ShadowToast first so
        // an older toast is not read.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private File exportDir() {
        return new File(HanziRecognizerPreferences.getDataDirectory(activity), "export");
    }

    private int count(Cursor c) {
        // The cursor is closed here, so callers pass a fresh query.
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void opensOnTheGivenTabWithRowsNewestFirst() throws Exception {
        open(0);
        assertEquals(2, activity.getSupportActionBar().getTabCount());
        assertEquals(List.of("漢", "你好", "汉"), rows(3));
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        assertEquals(List.of("電腦", "水"), rows(2));
        // Reopening with tab 1 must select the history tab directly.
        open(1);
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(List.of("電腦", "水"), rows(2));
    }

    @Test
    public void filterShowsCharactersOrWords() throws Exception {
        open(0);
        rows(3);
        menu(ViewIds.menu_filter);
        pick(1);
        assertEquals(List.of("漢", "汉"), rows(2));
        menu(ViewIds.menu_filter);
        pick(2);
        assertEquals(List.of("你好"), rows(1));
    }

    @Test
    public void tapOpensTheEntryDetails() throws Exception {
        open(0);
        rows(3);
        ListView list = activity.findViewById(android.R.id.list);
        // Position 1 is 你好, the second newest. Position 0 below is 漢.
        list.performItemClick(null, 1, 0);
        Intent word = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.solvonex.hanzirecognizer.DICTIONARY_DETAILS", word.getAction());
        PathEntry entry = (PathEntry) word.getSerializableExtra("org.solvonex.recognizer.dictionaryEntry");
        assertEquals("你好", entry.getName());
        assertEquals("ni3 hao3", entry.getLabel());
        // The stored meaning "hello/hi" arrives split on the slash.
        assertEquals(List.of("hello", "hi"), entry.getSegments());
        assertEquals(db.findFavoriteId("你好"), entry.getId());
        assertTrue(word.getBooleanExtra("org.solvonex.recognizer.isFavorite", false));
        list.performItemClick(null, 0, 0);
        Intent character = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.solvonex.hanzirecognizer.CHARACTER_DETAILS", character.getAction());
        assertEquals("漢", character.getStringExtra("org.solvonex.recognizer.characterString"));
        assertEquals(0, character.getIntExtra("org.solvonex.recognizer.characterType", -1));
        assertEquals(2, character.getIntExtra("org.solvonex.recognizer.detailsParent", -1));

        // A favorite starred on the details screen is listed on coming back.
        db.addFavorite(entry("女人", "nu:3 ren2", "woman", 3), 4000);
        // A full stop and restart must reload the list and pick up the favorite added meanwhile.
        screen.pause().stop().restart().start().resume();
        assertEquals(List.of("女人", "漢", "你好", "汉"), rows(4));
    }

    @Test
    public void rowStarRemovesAndRestoresTheFavorite() throws Exception {
        open(0);
        rows(3);
        ListView list = activity.findViewById(android.R.id.list);
        CheckBox star = list.getAdapter().getView(0, null, list).findViewById(ViewIds.star);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertTrue(star.isChecked());
        // Unchecking removes the favorite and checking adds it back. The count staying at 3 shows
        // it is not duplicated.
        star.performClick();
        assertNull(db.findFavoriteId("漢"));
        star.performClick();
        assertNotNull(db.findFavoriteId("漢"));
        assertEquals(3, count(db.queryFavorites()));
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        rows(2);
        list = activity.findViewById(android.R.id.list);
        // Rows on the history tab hide the star.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(ViewIds.star).getVisibility());
    }

    @Test
    public void deleteRemovesOneRowOrAll() throws Exception {
        open(1);
        rows(2);
        // Supplies the menu info a long press on position 0 would give, which is 電腦, the newest
        // history row.
        RoboMenuItem delete = new RoboMenuItem(ViewIds.menu_context_history_delete) {
            @Override
            public ContextMenuInfo getMenuInfo() {
                return new AdapterContextMenuInfo(null, 0, 0);
            }
        };
        // FEATURE_CONTEXT_MENU routes the item to the context-menu handler rather than the options
        // menu.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, delete);
        assertEquals(List.of("水"), rows(1));
        assertEquals(1, count(db.querySearchHistory()));
        menu(ViewIds.menu_delete);
        // Confirming "delete" clears only the history. The favorites keep their 3 rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(), rows(0));
        assertEquals(0, count(db.querySearchHistory()));
        assertEquals(3, count(db.queryFavorites()));
    }

    @Test
    public void csvAndAnkiExportWriteTheListedRows() throws Exception {
        // Export looks the rows up in the sample dictionary, so it has to be installed.
        TestData.install(RuntimeEnvironment.getApplication());
        // At time 4000 人 is the newest favorite. With the character filter the list is 人, 漢, 汉.
        db.addFavorite(entry("人", "ren2", "person", 1), 4000);
        open(0);
        rows(4);
        menu(ViewIds.menu_filter);
        pick(1);
        rows(3);
        menu(ViewIds.menu_export);
        pick(1);
        String msg = toast();
        // The file name carries a timestamp, so it is matched by prefix.
        File[] files = exportDir().listFiles((d, name) -> name.startsWith("hr-favorites-hanzi-"));
        // 汉 and 漢 are not in the sample dictionary
        assertEquals("Favorites exported to " + files[0].getAbsolutePath() + " (1 entries)", msg);
        assertEquals(List.of("\"Simplified\",\"Traditional\",\"Pinyin\",\"Jyutping\",\"Radical number\","
                + "\"Radical\",\"Stroke count\",\"Meanings\"", "\"人\",\"人\",\"ren2\",\"jan4\",\"9\",\"人[亻]\",\"2\","
                + "\"person/people/CL:個|个[ge4],位[wei4]\""), Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8));

        // Without this reset, toast() would return the first export's message at once.
        ShadowToast.reset();
        menu(ViewIds.menu_filter);
        pick(2);
        rows(1);
        menu(ViewIds.menu_export);
        pick(1);
        msg = toast();
        files = exportDir().listFiles((d, name) -> name.startsWith("hr-favorites-compounds-"));
        assertEquals(1, files.length);
        assertEquals("Favorites exported to " + files[0].getAbsolutePath() + " (1 entries)", msg);
        // The empty Notes column leaves a trailing comma.
        assertEquals(List.of("\"Word\",\"Reading\",\"Meanings\",\"Notes\"", "\"你好\",\"ni3 hao3\",\"hello/hi\","),
                Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8));
        menu(ViewIds.menu_export);
        pick(2);
        File apkg = exportDir().listFiles((d, name) -> name.endsWith(".apkg"))[0];
        assertEquals("Favorites exported to " + apkg.getAbsolutePath() + " (1 entries)", toast());
        // The .apkg is a zip. Its collection.anki2 is copied out so it can be opened as a
        // collection.
        File col = new File(activity.getCacheDir(), "check.anki2");
        try (ZipFile zip = new ZipFile(apkg)) {
            Files.copy(zip.getInputStream(zip.getEntry("collection.anki2")), col.toPath());
        }
        AnkiCollection anki = new AnkiCollection(col.getPath());
        List<Card> cards = anki.getCardsInDeck(anki.getDecks().get(activity.getString(R.string.app_name)).getId());
        anki.close();
        assertEquals(1, cards.size());
        assertEquals("你好\u001fni3 hao3<br>hello/hi", cards.get(0).getBack());
    }

    @Test
    public void csvExportFailureShowsTheError() throws Exception {
        open(0);
        rows(3);
        menu(ViewIds.menu_filter);
        pick(2);
        rows(1);
        // the file the export names (to the second) opens but takes no bytes
        exportDir().mkdirs();
        // One link per second for the next 120 seconds, so the name the export stamps still hits a
        // link if the export runs late.
        for (long t = System.currentTimeMillis(), s = 0; s < 120; s++) {
            Files.createSymbolicLink(new File(exportDir(), "hr-favorites-compounds-"
                    + DateFormat.format("yyyyMMdd-kkmmss", t + s * 1000) + ".csv").toPath(), Paths.get("/dev/full"));
        }
        menu(ViewIds.menu_export);
        pick(1);
        // The toast is passed as the failure message, so a wrong text shows up in the report.
        assertTrue(toast(), toast().startsWith("Export failed: "));
    }

    @Test
    public void backupRestoresTheFavorites() throws Exception {
        open(0);
        rows(3);
        menu(ViewIds.menu_export);
        // Item 0 is the backup, which always goes to hr-favorites-bkp.csv.
        pick(0);
        assertEquals("Saved 3 entries to " + new File(exportDir(), "hr-favorites-bkp.csv"), toast());
        db.clearFavorites();
        menu(ViewIds.menu_import);
        // The import must restore all three rows in their first order.
        assertEquals(List.of("漢", "你好", "汉"), rows(3));
        Cursor c = db.queryFavorites();
        c.moveToFirst();
        HistoryEntry newest = HistoryDatabase.cursorToItem(c);
        // The import keeps each row's saved time instead of stamping a new one.
        assertEquals(3000, c.getLong(c.getColumnIndex("time")));
        c.close();
        assertEquals(0, newest.getType());
        assertEquals("han4", newest.getReading());
        assertEquals("Chinese", newest.getMeaning());
    }
}
