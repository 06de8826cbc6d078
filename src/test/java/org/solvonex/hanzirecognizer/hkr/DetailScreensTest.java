package org.solvonex.hanzirecognizer.hkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.view.MenuItemCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.solvonex.recognizer.CharacterDetails;
import org.solvonex.recognizer.ExtraKeys;
import org.solvonex.recognizer.IntentSpan;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;

import app.resources.ViewIdRes;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestData.install(context);
        // AsyncTasks run inline, so their results are in place before the next assert.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Chinese is marked available to the speech shadow. speak() expects the button to be
        // visible after init.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // An app that takes shared text and flashcards.
        ResolveInfo app = new ResolveInfo();
        // One fake app answers both the share intent and the flashcard intent. It is item 0 of the
        // share submenu and the flashcard target.
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example";
        app.activityInfo.name = "org.example.Cards";
        app.nonLocalizedLabel = "Cards";
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        pm.addResolveInfoForIntent(new Intent("org.openintents.action.CREATE_FLASHCARD"), app);
    }

    @After
    public void tearDown() throws Exception {
        TestData.resetDatabases();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the first link of a text view; returns the screen it starts. */
    private static Intent clickLink(Activity a, int id) {
        // Only the first IntentSpan in the text is tapped.
        TextView v = a.findViewById(id);
        ((Spanned) v.getText()).getSpans(0, v.length(), IntentSpan.class)[0].onClick(v);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the speech engine, taps speak; returns what was spoken. */
    private static String speak(Activity a) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init success is fired here by hand, and the speak check follows it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        View speak = a.findViewById(ViewIdRes.speak_button);
        assertEquals(View.VISIBLE, speak.getVisibility());
        speak.performClick();
        return shadowOf(tts).getLastSpokenText();
    }

    /** Returns the copy toast, the shared text and the flashcard texts. */
    private static String copyShareFlashcard(Activity a) {
        shadowOf(a).clickMenuItem(ViewIds.menu_entry_detail_copy);
        // A detached submenu for the share provider to fill. Invoking its item 0 acts like tapping
        // the fake app.
        SubMenu targets = new MenuBuilder(a).addSubMenu("");
        MenuItemCompat.getActionProvider(shadowOf(a).getOptionsMenu()
                .findItem(ViewIds.menu_entry_detail_share)).onPrepareSubMenu(targets);
        ((MenuItemImpl) targets.getItem(0)).invoke();
        String shared = shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        shadowOf(a).clickMenuItem(ViewIds.menu_entry_detail_create_flashcard);
        Intent card = shadowOf(a).getNextStartedActivity();
        // Joined with "|" so one assert covers the toast, the shared text and both flashcard
        // fields.
        return ShadowToast.getTextOfLatestToast() + "|" + shared + "|" + card.getStringExtra("SOURCE_TEXT")
                + "|" + card.getStringExtra("TARGET_TEXT");
    }

    @Test
    public void hanziDetailShowsTheCharacterStarsAndSpeaks() {
        // The intent of a lookup from the main screen.
        Intent intent = new Intent(context, HanziEntryDetail.class)
                .putExtra("org.solvonex.recognizer.characterEntry",
                        CedictDatabase.getInstance(context).lookupCharacter("妈", false))
                .putExtra("org.solvonex.hanzirecognizer.hkr.isTraditional", false)
                .putExtra("org.solvonex.recognizer.isFavorite", false);
        // This intent carries the dictionary item itself, unlike a history row, which sends only
        // the character.
        HanziEntryDetail a = Robolectric.buildActivity(HanziEntryDetail.class, intent).setup().get();

        assertEquals("Details for 妈", a.getTitle().toString());
        assertEquals("妈 女 38 6 mā maa1 mother", text(a, ViewIdRes.hanziText) + " "
                + text(a, ViewIdRes.radicalGlyphText) + " " + text(a, ViewIdRes.radicalNumberText) + " "
                + text(a, ViewIdRes.strokeCountText) + " " + text(a, ViewIdRes.pinyinText) + " "
                + text(a, ViewIdRes.jyutpingText) + " "
                + ((TextView) ((ViewGroup) a.findViewById(ViewIdRes.meaningsCodesLayout)).getChildAt(2)
                        .findViewById(ViewIdRes.translation_text)).getText());
        assertEquals("⿰ 女 马", text(a, ViewIdRes.characterDecomposition));
        Intent part = clickLink(a, ViewIdRes.characterDecomposition);
        assertEquals(HanziEntryDetail.class.getName(), part.getComponent().getClassName());
        assertEquals("女", ((DictionaryEntryItem) part.getSerializableExtra(
                "org.solvonex.recognizer.characterEntry")).getSimplified());
        Intent words = clickLink(a, ViewIdRes.compound_link_starting);
        assertEquals(DictResultList.class.getName() + " 妈 true", words.getComponent().getClassName() + " "
                + words.getStringExtra("org.solvonex.hanzirecognizer.hkr.compoundSearchKey") + " "
                + words.getBooleanExtra("org.solvonex.hanzirecognizer.hkr.isStartingChar", false));
        // The default is true, so this passes only if the extra is sent as false.
        assertFalse(clickLink(a, ViewIdRes.compound_link_any)
                .getBooleanExtra("org.solvonex.hanzirecognizer.hkr.isStartingChar", true));

        HistoryDatabase history = HistoryDatabase.getInstance(context);
        View star = a.findViewById(ViewIdRes.star_hanzi);
        // Each tap toggles the favorite in the history database.
        star.performClick();
        assertNotNull(history.findFavoriteId("妈"));
        star.performClick();
        assertNull(history.findFavoriteId("妈"));

        assertEquals("妈", speak(a));
        assertEquals("Copied 妈 to clipboard|妈 ma1 ma/mom/mother|妈|ma1\nma\nmom\nmother",
                copyShareFlashcard(a));
        // Sent without a parent, so Up leads to the main screen; from the candidates, Up returns
        // to the existing candidates screen.
        assertEquals(RecognizeHanziActivity.class.getName(),
                a.getSupportParentActivityIntent().getComponent().getClassName());
        // The parent is read from the intent on each call, so changing the extra takes effect
        // without recreating the screen.
        a.getIntent().putExtra("org.solvonex.recognizer.detailsParent",
                CharacterDetails.DetailsParent.CANDIDATES.ordinal());
        Intent up = a.getSupportParentActivityIntent();
        assertEquals(HanziCandidates.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP brings back the existing candidates screen rather than stacking a new one.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void historyRowOpensAFavoriteOnceOrReportsAMissingCharacter() {
        // The intent a history row sends: only the character.
        Intent intent = new Intent(context.getPackageName() + ".CHARACTER_DETAILS")
                .putExtra("org.solvonex.recognizer.characterString", "子")
                .putExtra("org.solvonex.recognizer.characterType", 1);
        // The action alone must resolve to this screen.
        assertEquals(HanziEntryDetail.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(HanziEntryDetail.class, intent).setup();
        // 子 is not in the sample dictionary, so the screen only shows this toast.
        assertEquals("Character 子 not found in the dictionary", ShadowToast.getTextOfLatestToast());

        // A favorite opened from its row shows the star without being added again.
        HistoryDatabase history = HistoryDatabase.getInstance(context);
        HistoryEntry favorite = new HistoryEntry("妈", "ma1", "mother");
        favorite.setType(1);
        // The favorite is added before opening. A count of 1 afterwards shows that opening it did
        // not add it again.
        history.addFavorite(favorite);
        intent.putExtra("org.solvonex.recognizer.characterString", "妈");
        Activity a = Robolectric.buildActivity(HanziEntryDetail.class, intent).setup().get();
        assertTrue(((CheckBox) a.findViewById(ViewIdRes.star_hanzi)).isChecked());
        Cursor favorites = history.queryFavorites();
        assertEquals(1, favorites.getCount());
        favorites.close();
    }

    @Test
    public void dictionaryEntryDetailShowsTheWord() {
        // findEntries("你", false, true).get(0) gives 你好, as the title check below shows.
        Intent intent = new Intent(context.getPackageName() + ".DICTIONARY_DETAILS")
                .putExtra("org.solvonex.recognizer.dictionaryEntry",
                        CedictDatabase.getInstance(context).findEntries("你", false, true).get(0))
                .putExtra("org.solvonex.recognizer.isFavorite", false)
                .putExtra("org.solvonex.recognizer.detailsParent",
                        CharacterDetails.DetailsParent.DICT_CANDIDATES.ordinal());
        assertEquals(DictionaryEntryDetail.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<DictionaryEntryDetail> screen =
                Robolectric.buildActivity(DictionaryEntryDetail.class, intent).setup();
        DictionaryEntryDetail a = screen.get();

        assertEquals("Details for 你好", a.getTitle().toString());
        ViewGroup word = a.findViewById(ViewIdRes.word_reading_layout);
        assertEquals("你好 nǐ hǎo", text(a, ViewIdRes.wordText) + " " + ((TextView) word.getChildAt(1)).getText());
        ViewGroup meanings = a.findViewById(ViewIdRes.meanings_layout);
        // Two meanings, hello and hi, one row each.
        assertEquals(2, meanings.getChildCount());
        assertEquals("hi", ((TextView) meanings.getChildAt(1).findViewById(ViewIdRes.translation_text)).getText().toString());

        a.findViewById(ViewIdRes.star_word).performClick();
        assertNotNull(HistoryDatabase.getInstance(context).findFavoriteId("你好"));
        assertEquals("你好", speak(a));
        assertEquals("Copied 你好 to clipboard|你好 ni3 hao3 hello/hi|你好|ni3 hao3\nhello\nhi",
                copyShareFlashcard(a));

        shadowOf(a).clickMenuItem(ViewIdRes.menu_dict_entry_detail_lookup_characters);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HanziCandidates.class.getName(), next.getComponent().getClassName());
        // Each character of the word is passed on as a candidate, in order.
        assertEquals("[你, 好]", java.util.Arrays.toString(next.getStringArrayExtra(ExtraKeys.CANDIDATES)));
        // Up returns to the existing result list, which keeps its search extras.
        Intent up = a.getSupportParentActivityIntent();
        assertEquals(DictResultList.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP returns to the existing list, so its search extras are not rebuilt.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Recreated, as on a rotation, the star stays on and still removes that favorite.
        CheckBox star = screen.recreate().get().findViewById(ViewIdRes.star_word);
        // After recreate() the star has to come back checked and still be tied to 你好.
        assertTrue(star.isChecked());
        star.performClick();
        assertNull(HistoryDatabase.getInstance(context).findFavoriteId("你好"));
    }
}
