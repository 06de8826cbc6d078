package org.solvonex.hanzirecognizer.hkr;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.solvonex.hanzirecognizer.R;
import org.solvonex.hanzirecognizer.history.HrFavoritesAndHistory;
import org.solvonex.recognizer.AboutActivity;
import org.solvonex.recognizer.ExtraKeys;
import org.solvonex.recognizer.KanjiDrawView;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResStrings;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.history.HistoryDatabase;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.generated.StringRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvonex.hanzirecognizer.hkr.TestData.nextActivity;
import static org.solvonex.hanzirecognizer.hkr.TestData.waitFor;

/** The main screen: draw, recognise with Debian's Zinnia model, candidates, lookup, search, menu. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeHanziActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that recreate() and newIntent() act on the same activity.
     */
    private ActivityController<RecognizeHanziActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestData.install(app);
    }

    private RecognizeHanziActivity start(boolean onStroke) {
        // commit() writes at once, so the activity sees the preference when it is set up. True
        // makes it recognise after each stroke into the candidate strip instead of waiting for the
        // button.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_search_on_stroke", onStroke).commit();
        controller = Robolectric.buildActivity(RecognizeHanziActivity.class).setup();
        // The storage permission request comes first.
        shadowOf(controller.get()).getNextStartedActivity();
        return controller.get();
    }

    /** Draws one stroke through the given points, as fractions of the canvas size. */
    private static void stroke(KanjiDrawView view, float... xy) {
        // Event times are t plus the array index: for three points, DOWN at t, MOVE at t+2, UP at
        // t+4.
        long t = SystemClock.uptimeMillis();
        // xy holds x,y pairs, so its length must be even. A single pair sends only DOWN (i == 0
        // wins), so a finished stroke needs at least two points.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Fractions are scaled by the view's size, so the view must already be laid out. At
            // width 0 every point would land on the origin.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    xy[i] * view.getWidth(), xy[i + 1] * view.getHeight(), 0));
        }
    }

    private static void drawOne(RecognizeHanziActivity activity) {
        // One horizontal line across the middle, which the model reads as 一.
        stroke(activity.findViewById(ViewIds.kanji_draw_view), .1f, .5f, .5f, .5f, .9f, .5f);
    }

    @Test
    public void recognizeButtonSendsTheDrawnCharacterToTheCandidatesScreen() throws Exception {
        RecognizeHanziActivity activity = start(false);
        drawOne(activity);
        activity.findViewById(ViewIds.recognize_button).performClick();
        Intent next = nextActivity(activity);
        assertEquals(HanziCandidates.class.getName(), next.getComponent().getClassName());
        // Only membership is checked, because the candidate order is up to the model.
        assertTrue(Arrays.asList(next.getStringArrayExtra(ExtraKeys.CANDIDATES)).contains("一"));
        // The next character is recognised without the ink of the last one.
        activity.findViewById(ViewIds.clear_canvas_button).performClick();
        // One vertical line through the middle; 丨 is expected as the top candidate.
        stroke(activity.findViewById(ViewIds.kanji_draw_view), .5f, .1f, .5f, .5f, .5f, .9f);
        activity.findViewById(ViewIds.recognize_button).performClick();
        assertEquals("丨", nextActivity(activity).getStringArrayExtra(ExtraKeys.CANDIDATES)[0]);

        // Recreated, as on a rotation, the drawing stays and the candidates screen is not opened
        // again; the repeated permission request comes back empty, which is no refusal.
        activity = controller.recreate().get();
        // The one stroke kept is the vertical line drawn after the clear.
        assertEquals(1, ((KanjiDrawView) activity.findViewById(ViewIds.kanji_draw_view)).getStrokes().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** An item of the candidate strip's long-press menu, on the candidate at position. */
    private static RoboMenuItem item(int id, int position) {
        // The activity reads the candidate position from AdapterContextMenuInfo, so the item
        // supplies one for the given position.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    @Test
    public void strokeCandidatesCopyAppendAndLookUp() throws Exception {
        RecognizeHanziActivity activity = start(true);
        drawOne(activity);
        // Moves the main looper clock 400 ms ahead so that recognition scheduled after the stroke
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Gallery gallery = activity.findViewById(ViewIds.candidates_gallery);
        // The strip is filled asynchronously. More than one candidate is needed, because the last
        // one is used below as a character missing from the dictionary.
        waitFor(() -> gallery.getAdapter() != null && gallery.getCount() > 1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < gallery.getCount(); i++) {
            shown.add((String) gallery.getItemAtPosition(i));
        }
        // 一 is looked up by position because its place in the strip is not fixed.
        int one = shown.indexOf("一");
        assertTrue(one >= 0);

        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, gallery, null);
        assertEquals("[Details, Copy, Append]", Arrays.asList(menu.getItem(0).getTitle(),
                menu.getItem(1).getTitle(), menu.getItem(2).getTitle()).toString());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The toasts below check which action each item id triggers.
        activity.onContextItemSelected(item(6, one));
        assertEquals("Copied 一 to clipboard", ShadowToast.getTextOfLatestToast());
        activity.onContextItemSelected(item(7, one));
        // Append adds to the clipboard text already there: 一 copied, then 一 appended, gives 一一.
        assertEquals("一一", clipboard.getText().toString());
        assertEquals("Appended 一 to clipboard", ShadowToast.getTextOfLatestToast());

        // A candidate the dictionary lacks gives a toast; 一 opens its details and is logged.
        String last = shown.get(shown.size() - 1);
        // The last candidate is expected to be absent from the test dictionary.
        gallery.performItemClick(null, shown.size() - 1, 0);
        waitFor(() -> ("Character " + last + " not found in the dictionary")
                .equals(ShadowToast.getTextOfLatestToast()));
        // A character that is not found starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        gallery.performItemClick(null, one, 0);
        Intent next = nextActivity(activity);
        assertEquals(HanziEntryDetail.class.getName(), next.getComponent().getClassName());
        DictionaryEntryItem entry = (DictionaryEntryItem) next
                .getSerializableExtra("org.solvonex.recognizer.characterEntry");
        assertEquals("一", entry.getSimplified());
        Cursor history = HistoryDatabase.getInstance(app).querySearchHistory();
        assertTrue(history.moveToFirst());
        assertEquals("一", history.getString(history.getColumnIndexOrThrow("character")));
    }

    @Test
    public void clearUndoAndShakeRemoveStrokes() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity starts, so it is present when the
        // activity looks up sensors.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        RecognizeHanziActivity activity = start(false);
        KanjiDrawView view = activity.findViewById(ViewIds.kanji_draw_view);
        for (int i = 0; i < 4; i++) {
            // Four vertical strokes at x = 0, .1, .2 and .3 of the width.
            stroke(view, .1f * i, .1f, .1f * i, .9f);
        }
        activity.findViewById(ViewIds.remove_last_stroke_button).performClick();
        assertEquals(3, view.getStrokes().size());

        // The two arrays run in parallel and the counts carry over from one event to the next.
        // Mode "0" keeps all 3 strokes, "1" removes one (3 to 2), and "2" removes the rest (2 to
        // 0).
        String[] modes = {"0", "1", "2"};
        int[] left = {3, 2, 0};
        for (int i = 0; i < modes.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("pref_delete_stroke_on_shake", modes[i]).commit();
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
                    .newBuilder(accelerometer, new float[] {0, 0, 9.8f + 5 * (i + 1)}).build());
            assertEquals(left[i], view.getStrokes().size());
        }
        stroke(view, .1f, .1f, .9f, .9f);
        activity.findViewById(ViewIds.clear_canvas_button).performClick();
        assertTrue(view.getStrokes().isEmpty());
    }

    @Test
    public void searchNeedsTheLicenceAndOpensTheFoundHeadwords() throws Exception {
        RecognizeHanziActivity activity = start(true);
        // Before the licence is granted, search only shows the upgrade question.
        shadowOf(activity).clickMenuItem(ViewIds.menu_search);
        assertEquals("Dictionary search is available in the premium version. Upgrade now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        RecognizerApplication.getInstance().getBilling().grantLicense();
        shadowOf(activity).clickMenuItem(ViewIds.menu_search);
        assertEquals(app.getString(StringRes.direct_search_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An ACTION_SEARCH intent delivered to the running activity, as the search widget sends
        // it.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "中国"));
        Intent next = nextActivity(activity);
        assertEquals(HanziCandidates.class.getName(), next.getComponent().getClassName());
        assertTrue(Arrays.asList(next.getStringArrayExtra(ExtraKeys.CANDIDATES)).contains("中国"));
        // The query is written to the suggestions provider asynchronously, so the provider is
        // polled. Each cursor is closed by try-with-resources.
        Uri suggestions = Uri.parse("content://" + HrSearchSuggestionProvider.AUTHORITY + "/suggestions");
        waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(suggestions, null, null, null, null)) {
                return c.moveToFirst() && "中国".equals(c.getString(c.getColumnIndexOrThrow("query")));
            }
        });
    }

    @Test
    public void optionsMenuGatesFavoritesAndOpensAboutAndSettings() throws Exception {
        RecognizeHanziActivity activity = start(true);
        // What's new is shown on the first start.
        assertTrue(whatsNewShown());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // The favourites item stays visible without the licence; the licence is checked when it is
        // tapped.
        assertEquals(5, menu.size());
        assertFalse(menu.findItem(ViewIds.menu_quiz).isVisible());
        assertTrue(menu.findItem(ViewIds.menu_favorites_history).isVisible());

        shadowOf(activity).clickMenuItem(ViewIds.menu_favorites_history);
        assertEquals("Favorites and history is available in the premium version. Upgrade now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        RecognizerApplication.getInstance().getBilling().grantLicense();
        // items and screens are matched by index.
        int[] items = {ViewIds.menu_favorites_history, ViewIds.menu_about, ViewIds.menu_settings};
        Class<?>[] screens = {HrFavoritesAndHistory.class, AboutActivity.class,
                HanziRecognizerPreferences.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_name) + ", version 1.0",
                ((TextView) about.findViewById(ViewIds.aboutText)).getText().toString());

        // What's new shows once per app version.
        ShadowDialog.reset();
        Robolectric.buildActivity(RecognizeHanziActivity.class).setup();
        assertFalse(whatsNewShown());
    }

    private boolean whatsNewShown() {
        String text = app.getString(ResStrings.whats_new);
        // Other dialogs can be shown as well, so the one wanted is found by its message text.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
    }

    @Test
    public void unreadableModelGivesToastsInsteadOfCandidates() throws Exception {
        // Deleting the model and creating it again leaves a zero-length file that cannot be read
        // as a model.
        File model = new File(HanziRecognizerPreferences.getDataDirectory(app), "handwriting-zh_CN-full.model");
        model.delete();
        model.createNewFile();
        RecognizeHanziActivity activity = start(false);
        waitFor(() -> "Failed to read the handwriting model.".equals(ShadowToast.getTextOfLatestToast()));
        drawOne(activity);
        activity.findViewById(ViewIds.recognize_button).performClick();
        waitFor(() -> "Recognition failed.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed recognition does not open the candidates screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
