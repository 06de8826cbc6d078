package org.solvonex.hanzirecognizer.hkr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.billing.BillingDatabase;
import org.solvonex.recognizer.billing.LicenseChecker;
import org.solvonex.recognizer.history.HistoryDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import licence.LicenceServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test set-up: puts what the setup check wants into the model directory (Debian's Zinnia
 * model under the app's model name, the font and a cjklib.db built from the sample SQL) and drops
 * the database singletons a previous test left pointing at its own directories. Also runs the
 * licence-server stand-in and waits for work the app does off the main thread.
 */
public final class TestData {

    /**
     * The model is read from the test machine's system files, so that path must exist there or
     * install fails.
     */
    public static final String MODEL = "/usr/share/tegaki/models/zinnia/handwriting-zh_CN.model";
    public static final String FONT = "/usr/share/fonts/truetype/arphic/uming.ttc";

    private static LicenceServer licenceServer;

    private TestData() {
    }

    /** Starts the licence-server stand-in and points the app at it. */
    public static void startLicenceServer() throws Exception {
        licenceServer = new LicenceServer(0);
        licenceServer.start();
        System.setProperty("license.server.url", licenceServer.getUrl());
    }

    public static void stopLicenceServer() {
        // startLicenceServer must have run first, or licenceServer is still null here.
        licenceServer.stop();
        System.clearProperty("license.server.url");
    }

    /** Installs model, font and dictionary; returns the model directory. */
    public static File install(Context context) throws Exception {
        // Reset first, so the dictionary opened later is the one built in this directory and not a
        // singleton left by an earlier test.
        resetDatabases();
        File dir = HanziRecognizerPreferences.getDataDirectory(context);
        dir.mkdirs();
        // The link goes under the app's "-full" model name. createSymbolicLink throws if the link
        // already exists, so each install needs a fresh data directory.
        Files.createSymbolicLink(new File(dir, "handwriting-zh_CN-full.model").toPath(), Paths.get(MODEL));
        Files.createSymbolicLink(new File(dir, "uming.ttc").toPath(), Paths.get(FONT));
        // Whole-line "--" comments are removed before the text is split on ';'. A statement must
        // not hold ';' inside a literal, because the split is plain text.
        String sql = new String(Files.readAllBytes(Paths.get("stubs/downloads/cjklib.sql")),
                StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "cjklib.db"), null);
        for (String statement : sql.split(";")) {
            // Skips the whitespace between statements and after the last ';'.
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        db.close();
        return dir;
    }

    /**
     * Forgets the dictionary, history and billing singletons and the cached licence, and gives
     * the application a licence checker on the fresh billing database.
     */
    public static void resetDatabases() throws Exception {
        for (Class<?> c : new Class<?>[] {CedictDatabase.class, HistoryDatabase.class,
                BillingDatabase.class}) {
            // Each listed class must keep its singleton in a static field named exactly
            // "instance".
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field cache = LicenseChecker.class.getDeclaredField("cachedLicensed");
        cache.setAccessible(true);
        cache.set(null, null);
        // The running application must be a HanziRecognizerApplication, or this cast throws.
        HanziRecognizerApplication app = (HanziRecognizerApplication) RecognizerApplication.getInstance();
        Field billing = RecognizerApplication.class.getDeclaredField("billing");
        billing.setAccessible(true);
        billing.set(app, app.createBilling());
    }

    /** Runs the main looper until done holds (background tasks post their results to it). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Up to 3000 rounds of 20 ms, about a minute, before the assertion fails. A condition that
        // is already true exits before any sleep.
        for (int i = 0; i < 3000 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    public static Intent nextActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // A one-slot array, because the lambda cannot assign a local. getNextStartedActivity
        // consumes the intent, so the one that ended the wait is kept.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
