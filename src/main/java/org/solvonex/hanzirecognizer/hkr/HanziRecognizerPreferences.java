/*
 * Reads the recognizer's settings from the default shared preferences through static helpers, and
 * as an activity shows HanziPreferenceFragment in the preferences root. The selected model
 * defaults to the compact simplified model on low-memory devices and to the full one otherwise,
 * and isTraditionalModel derives the script from that model name. getDataDirectory picks where
 * model files are kept, and getModelDir gives the base class its absolute path.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.solvonex.recognizer.PreferencesBase;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ViewIds;

public class HanziRecognizerPreferences extends PreferencesBase {

    private static final String TAG = HanziRecognizerPreferences.class.getSimpleName();
    /**
     * Evaluated once when the class loads; it gates the reflective call to getExternalFilesDir.
     */
    private static boolean sdkAtLeast9 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    private static boolean getPrefBoolean(Context ctx, String key, boolean def) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getBoolean(key, def);
    }

    /**
     * Returns the directory that holds the model files. Any path it returns may not exist yet.
     */
    public static File getDataDirectory(Context ctx) {
        // an existing directory on the SD card takes precedence
        File manualSdDir = new File(
                Environment.getExternalStorageDirectory(), "hanzi-recognizer");
        // An existing directory here wins over the app-specific directory.
        if (manualSdDir.exists()) {
            return manualSdDir;
        }

        // The fallback when the app-specific directory cannot be obtained is this same folder on
        // external storage.
        File dataDir = new File(Environment.getExternalStorageDirectory(),
                "hanzi-recognizer");
        if (sdkAtLeast9) {
            // use the new API
            try {
                @SuppressWarnings("rawtypes")
                Class[] parameterTypes = new Class[]{String.class};
                @SuppressWarnings("unchecked")
                Method m = Context.class.getMethod("getExternalFilesDir",
                        parameterTypes);
                if (m != null) {
                    // The argument array holds one null, passed as getExternalFilesDir's single
                    // argument; a null result keeps the fallback.
                    Object dir = m.invoke(ctx, new Object[]{null});
                    if (dir != null) {
                        dataDir = (File) dir;
                    }
                }
            } catch (SecurityException e) {
                // Each reflection failure is only logged, and the fallback directory is returned.
                Log.w(TAG, "error calling getExternalFilesDir(): "
                        + e.getMessage(), e);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "error calling getExternalFilesDir(): "
                        + e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "error calling getExternalFilesDir(): "
                        + e.getMessage(), e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "error calling getExternalFilesDir(): "
                        + e.getMessage(), e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, "error calling getExternalFilesDir(): "
                        + e.getMessage(), e);
            }
        }
        return dataDir;
    }

    public static String selectedModel(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getString("pref_kr_model", defaultModel());
    }

    public static boolean isDisplayPinyinTones(Context ctx) {
        return getPrefBoolean(ctx, "pref_kr_display_pinyin_tones", true);
    }

    public static boolean isTraditionalModel(Context ctx) {
        String selectedModel = selectedModel(ctx);
        // The script follows the model name: "handwriting-zh_TW-full.model" counts as traditional,
        // while both defaults contain "CN" and count as simplified. The match is case sensitive.
        return selectedModel.contains("TW");
    }

    public static boolean useCustomFont(Context ctx) {
        return getPrefBoolean(ctx, "pref_kr_use_custom_font", true);
    }

    public static boolean wantsTts(Context ctx) {
        return getPrefBoolean(ctx, "pref_wants_tts", true);
    }

    @Override
    public String getPrefKey() {
        // The preference key reported is this device's default model name.
        return defaultModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setProgressBarIndeterminateVisibility(false);
        super.onCreate(savedInstanceState);

        Fragment f = new HanziPreferenceFragment();
        getSupportFragmentManager().beginTransaction().replace(ViewIds.pref_root, f).commit();
    }

    private static String defaultModel() {
        // The choice depends on a device memory check, so the default can differ between devices.
        return RecognizerApplication.isLowMemoryDevice() ?
                "handwriting-zh_CN-cmp.model" : "handwriting-zh_CN-full.model";
    }


    private static SharedPreferences getPrefs(Context ctx) {
        return PreferenceManager
                .getDefaultSharedPreferences(ctx);
    }

    @Override
    protected String getModelDir() {
        return getDataDirectory(this).getAbsolutePath();
    }
}
