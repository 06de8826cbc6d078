package org.solvonex.hanzirecognizer.hkr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.solvonex.recognizer.history.HistoryDatabase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: builds cjklib.db from stubs/downloads/cjklib.sql where the app looks for it, and
 * forgets the database singletons, which keep the previous test's paths.
 */
public final class SampleDictionary {

    public static void install(Context context) throws Exception {
        reset();
        File dir = HanziRecognizerPreferences.getPrefs(context);
        dir.mkdirs();
        String sql = new String(Files.readAllBytes(Paths.get("stubs/downloads/cjklib.sql")),
                StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "cjklib.db"), null);
        for (String statement : sql.split(";\\s*\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        db.close();
    }

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] { CedictDatabase.class, HistoryDatabase.class }) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs main-looper tasks until the condition holds (work on background threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
