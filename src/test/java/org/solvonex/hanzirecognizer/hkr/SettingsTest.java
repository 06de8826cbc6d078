package org.solvonex.hanzirecognizer.hkr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.solvonex.hanzirecognizer.R;
import org.solvonex.recognizer.PreferencesBase;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResourceInfo;
import org.solvonex.recognizer.ViewIds;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.resources.ViewIdRes;
import downloads.DownloadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvonex.hanzirecognizer.hkr.TestData.waitFor;

/**
 * First-run download, settings and model change, against the download stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One server is shared by every test in the class.
     */
    private static DownloadServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port; getBaseUrl() gives the port actually used.
        server = new DownloadServer(0, new File("stubs/downloads/cjklib.sql"));
        // The downloads go to the loopback server. stopServer clears this property so it does not
        // carry over to other test classes.
        System.setProperty("hr.download.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("hr.download.url");
        server.stop();
    }

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A large free block count lets the space check pass. The tests that need a full disk
        // lower it again.
        freeBlocks(1000000);
    }

    @Test
    public void firstRunDownloadsPickedPackageAndReturnsToMain() throws Exception {
        // Recreated first, as on a rotation: the retained task must be read back without a crash.
        ActivityController<HrResourceDownloader> c =
                Robolectric.buildActivity(HrResourceDownloader.class).setup().recreate();
        HrResourceDownloader a = c.get();
        // Traditional plus compressed models selects the zh_TW-cmp package.
        a.findViewById(ViewIdRes.traditionalRadio).performClick();
        a.findViewById(ViewIdRes.useCompressedModelsCb).performClick();
        assertTrue(((TextView) a.findViewById(ViewIdRes.traditionalRadio)).getText().toString()
                .startsWith("Traditional Chinese ("));
        a.findViewById(ViewIdRes.downloadButton).performClick();
        waitFor(a::isFinishing);

        File dir = HanziRecognizerPreferences.getDataDirectory(a);
        // The model, the font and the database must each be non-empty after extraction.
        for (String f : new String[] { "handwriting-zh_TW-cmp.model", "uming.ttc", "cjklib.db" }) {
            assertTrue(f, new File(dir, f).length() > 0);
        }
        // The downloaded zip is removed once it has been unpacked.
        assertFalse(new File(dir, "hr-traditional-cmp.zip").exists());
        assertEquals("handwriting-zh_TW-cmp.model", HanziRecognizerPreferences.selectedModel(a));
        assertEquals(RecognizeHanziActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsStoreChoicesAndRunTheirActions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A handler is registered for the store page intent so the package manager can resolve it
        // in the test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getPackageName())), new ResolveInfo());
        HanziRecognizerPreferences a = openSettings();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat)
                a.getSupportFragmentManager().findFragmentById(ViewIds.pref_root);

        f.findPreference("pref_pen_size").performClick();
        // List index 2 stores a pen size of 12, summarised as "Thick".
        pickListItem(2);
        assertEquals(12, PreferencesBase.getPenSize(a));
        assertEquals("Thick", f.findPreference("pref_pen_size").getSummary());

        f.findPreference("pref_pen_color").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // The touch point on the colour picker picks red, shown in ARGB hex as #ffff0000.
        box.getChildAt(0).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 799, 400, 0));
        // The first Button found in the dialog confirms the colour.
        find(box, Button.class).performClick();
        assertEquals(Color.RED, PreferencesBase.getPenColor(a));
        assertEquals("#ffff0000", f.findPreference("pref_pen_color").getSummary());

        // One click turns crash reporting off, so it starts out on.
        f.findPreference("acra.enabled").performClick();
        assertFalse(PreferencesBase.isCrashReportingEnabled(a));

        f.findPreference("pref_stroke_timeout").performClick();
        // The dialog is shown only after the main looper runs.
        idle();
        d = ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), SeekBar.class).setProgress(50);
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
        // Progress 50 stored as 500 means 10 ms per step.
        assertEquals(500, PreferencesBase.getStrokeTimeout(a));

        f.findPreference("pref_redeem_license").performClick();
        assertEquals("org.solvonex.hanzirecognizer.REDEEM_LICENSE",
                shadowOf(a).getNextStartedActivity().getAction());
        f.findPreference("pref_premium_upgrade").performClick();
        assertEquals("org.solvonex.hanzirecognizer.UPGRADE",
                shadowOf(a).getNextStartedActivity().getAction());

        File dir = HanziRecognizerPreferences.getDataDirectory(a);
        dir.mkdirs();
        File font = new File(dir, "uming.ttc");
        // An empty file is enough to check that the delete action removes it.
        font.createNewFile();
        f.findPreference("pref_delete_resources").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor(a::isFinishing);
        assertFalse(font.exists());
        // The toast names the directory that was emptied.
        assertEquals("Deleted resources in " + dir, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsWithNoStoredModelKeepTheSelectedOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The test data selects a model before the settings screen opens.
        TestData.install(app);
        String model = HanziRecognizerPreferences.selectedModel(app);
        HanziRecognizerPreferences a = openSettings();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat)
                a.getSupportFragmentManager().findFragmentById(ViewIds.pref_root);
        assertEquals(model, HanziRecognizerPreferences.selectedModel(a));
        // The summary shows the package, its size and that it is installed.
        assertEquals("Simplified Chinese (27.00 MB) (installed)",
                String.valueOf(f.findPreference("pref_kr_model").getSummary()));
    }

    @Test
    public void changingModelSelectsInstalledOneAndDownloadsMissingOne() throws Exception {
        HanziRecognizerPreferences a = openSettings();
        File dir = HanziRecognizerPreferences.getDataDirectory(a);
        dir.mkdirs();
        // An empty model file counts as installed, so picking it below selects it without a
        // download.
        new File(dir, "handwriting-zh_TW-full.model").createNewFile();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat)
                a.getSupportFragmentManager().findFragmentById(ViewIds.pref_root);

        f.findPreference("pref_kr_model").performClick();
        // Index 2 is the zh_TW full model, already present.
        pickListItem(2);
        assertEquals("handwriting-zh_TW-full.model", HanziRecognizerPreferences.selectedModel(a));

        f.findPreference("pref_kr_model").performClick();
        // Index 1 is the zh_CN compressed model, which is not present, so a confirmation precedes
        // the download.
        pickListItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor(a::isFinishing);
        assertTrue(new File(dir, "handwriting-zh_CN-cmp.model").length() > 0);
        assertEquals("handwriting-zh_CN-cmp.model", HanziRecognizerPreferences.selectedModel(a));
        // The progress dialog closes and the finished model download is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.showedToast(a.getString(R.string.downloaded_model)));
        // After the download the settings screen is started again.
        assertEquals(HanziRecognizerPreferences.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadWithoutSpaceOrWithServerErrorTellsTheUser() throws Exception {
        // An entry the server does not have: it answers 404.
        RecognizerApplication.getInstance().getStore().register(
                "hrSimplified", new ResourceInfo("handwriting-zh_CN-full.model",
                        "hr-simplified.zip", server.getBaseUrl() + "missing.zip", 1, 1000));
        HrResourceDownloader a = Robolectric.buildActivity(HrResourceDownloader.class).setup().get();

        // With no free blocks the download is refused with a message and does not start.
        freeBlocks(0);
        a.findViewById(ViewIdRes.downloadButton).performClick();
        assertTrue(message().startsWith("The download needs"));

        freeBlocks(1000000);
        a.findViewById(ViewIdRes.downloadButton).performClick();
        // The error message carries the HTTP status.
        waitFor(() -> message().contains("Status code: 404"));
        // The failed download unlocks the screen for another one.
        assertTrue(a.findViewById(ViewIdRes.downloadButton).isEnabled());
        assertEquals("Yes", ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // Cancel stops a download under way and leaves the screen.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        HrResourceDownloader b = Robolectric.buildActivity(HrResourceDownloader.class).setup().get();
        b.findViewById(ViewIdRes.downloadButton).performClick();
        b.findViewById(ViewIdRes.cancelButton).performClick();
        assertEquals(b.getString(R.string.cancelling), ShadowToast.getTextOfLatestToast());
        assertTrue(b.isFinishing());
    }

    @Test
    public void resumeAnsweredWithTheWholeFileStartsTheFileOver() throws Exception {
        // A server that ignores the range and sends the whole zip.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip with one entry whose content is the text "model".
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("handwriting-zh_CN-full.model"));
            out.write("model".getBytes(StandardCharsets.UTF_8));
        }
        HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        whole.createContext("/", exchange -> {
            // Answers 200 with the whole body every time and ignores any Range header.
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        whole.start();
        try {
            RecognizerApplication.getInstance().getStore().register(
                    "hrSimplified", new ResourceInfo("handwriting-zh_CN-full.model", "hr-simplified.zip",
                            "http://127.0.0.1:" + whole.getAddress().getPort() + "/hr-simplified.zip", 1, 1000));
            HrResourceDownloader a = Robolectric.buildActivity(HrResourceDownloader.class).setup().get();
            File dir = HanziRecognizerPreferences.getDataDirectory(a);
            dir.mkdirs();
            // An existing partial zip makes the downloader resume. If the full-file answer were
            // added after "partial", the zip would be corrupt and the model would not read
            // "model".
            Files.write(new File(dir, "hr-simplified.zip").toPath(), "partial".getBytes(StandardCharsets.UTF_8));
            a.findViewById(ViewIdRes.downloadButton).performClick();
            waitFor(a::isFinishing);
            assertEquals("model", new String(Files.readAllBytes(
                    new File(dir, "handwriting-zh_CN-full.model").toPath()), StandardCharsets.UTF_8));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            whole.stop(0);
        }
    }

    private static HanziRecognizerPreferences openSettings() {
        return Robolectric.buildActivity(HanziRecognizerPreferences.class).setup().get();
    }

    private static void freeBlocks(int blocks) {
        // Total blocks 1000000; the free and available counts are both set to blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, blocks,
                blocks);
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Before any dialog exists this returns "", so polling callers need no null check.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Taps an item of the list dialog a ListPreference opens. */
    private static void pickListItem(int index) {
        // Lets the list dialog show before it is read, then lets the choice be applied.
        idle();
        androidx.appcompat.app.AlertDialog d =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, index, index);
        idle();
    }

    /**
     * Depth-first, returning the first match in pre-order, or null if none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
