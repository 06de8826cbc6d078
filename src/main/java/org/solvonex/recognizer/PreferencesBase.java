package org.solvonex.recognizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Abstract superclass of the recognizer preference activities. Also holds
 * static helpers for reading and writing the shared preference values.
 */
public abstract class PreferencesBase 
    extends AppCompatActivity implements DownloadListener {
	
    /** used for log messages */
    private static final String logTag = 
        PreferencesBase.class.getSimpleName();

    protected ProgressDialog progressDialog;
    protected ResourceDownloadTask downloadTask;

    /**
     * helper routine that recursively removes a directory, 
     * along with its files.  
     * 
     * @param f the directory to remove
     * @return true if the files directly inside it and the directory itself
     *    are removed, false if not.
     */
    static boolean deleteRecursively(File f) {
        // A missing path returns false at once, so callers cannot tell "nothing to delete" from a
        // failed delete.
        if (!f.exists()) return false;

        boolean success = true;
        // listFiles() can return null for a path that exists but is not a readable directory, so a
        // plain file passed in here fails on this loop.
        for (File child : f.listFiles()) {
            // The result of a nested delete is not added to success, so a subdirectory that stays
            // behind only shows up when f.delete() fails on the non-empty directory.
            if (child.isDirectory()) deleteRecursively(child);
            else {
                Log.d(logTag, "deleting " + child.getAbsolutePath());
                // Every file is still tried after one fails; success only records whether all of
                // them went.
                success &= child.delete();
            }
        }

        Log.d(logTag, "deleting " + f.getAbsolutePath());
        // the directory itself is only deleted if all its files were
        return success && f.delete();
    }

    /**
     * @param modelName filename of the model to download
     * @return the download url of the model
     */
    private String getModelPath(String modelName) {
        // find() is expected to know modelName; the result is used without a null check.
        ResourceRegistry registry = getResourceRegistry();
        ResourceInfo info = registry.find(modelName);
        return info.getZipPath();
    }

    /**
     * @return stroke pen color from shared prefs
     */
    public static int getPenColor(Context ctx) {
        String hexColor = getPenColorName(ctx);
        // Color.parseColor throws IllegalArgumentException on a stored value that is not "#RRGGBB"
        // or "#AARRGGBB", or a known color name.
        return Color.parseColor(hexColor);
    }

    /**
     * @return the name of the color used by
     *   the stroke pen.
     */
    static String getPenColorName(Context ctx) {
        final String pref_pen_color = "pref_pen_color";
        SharedPreferences prefs = getPrefs(ctx);
        // The default "#ffffffff" is opaque white.
        String hexColor = prefs.getString(pref_pen_color, "#ffffffff");
        return hexColor;
    }

    /**
     * @return stroke pen width from shared prefs
     */
    public static int getPenSize(Context ctx) {
        final String pref_pen_size = "pref_pen_size";
        // The size is stored as a string, as list preferences store it, so it is parsed here; a
        // non-numeric value throws NumberFormatException.
        String sPenSize = getPrefs(ctx).getString(pref_pen_size, "8");
        int penSize = Integer.parseInt(sPenSize);
        return penSize;
    }

    /**
     * @return shared preferences editor, for updating the values in them
     */
    static SharedPreferences.Editor getEditor(Context ctx) {
        return getPrefs(ctx).edit();
    }

    /**
     * @return Application-wide shared preferences variables
     */
    private static SharedPreferences getPrefs(Context ctx) {
        SharedPreferences prefs = 
            PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs;
    }
 
    /**
     * @return stroke timeout, in ms from shared prefs
     */
    public static int getStrokeTimeout(Context ctx) {
        final String pref_stroke_timeout = "pref_stroke_timeout";
        // Unlike the other numeric settings this one is stored as an int; reading a string under
        // this key throws ClassCastException.
        return getPrefs(ctx).getInt(pref_stroke_timeout, 
                400);        
    }

    /**
     * @return true if crash reporting is enabled, false otherwise.
     */
    public static boolean isCrashReportingEnabled(Context ctx) {
        final String key = "acra.enabled";
        final boolean defaultValue = true;
        return getPrefs(ctx).getBoolean(key, defaultValue);
    }

    /**
     * @return delete stroke when shaking - stroke count
     */
    public static int getDeleteStrokeOnShake(Context ctx) {
        final String pref_delete_stroke_on_shake = "pref_delete_stroke_on_shake";
        // "0" is the default; the value is parsed the same way as the pen size and fails the same
        // way on non-numeric input.
        String sStrokeCount = getPrefs(ctx).getString(pref_delete_stroke_on_shake, "0");
        int strokeCount = Integer.parseInt(sStrokeCount);
        return strokeCount;
    }

    /**
     * @return home for downloaded models
     */
    protected abstract String getModelDir();

    /**
     * @return the application's resource registry
     */
    public ResourceRegistry getResourceRegistry() {
        RecognizerApplication app = 
            RecognizerApplication.getInstance();
        
        return app.getStore();
    }


    /**
     * Subclasses return the model that the settings list stores when none is stored yet.
     */
    protected abstract String getPrefKey();

    /**
     * {@inheritDoc}
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or the
        // request throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences);
        setTitle(R.string.settings);

        // replace() rather than add() keeps a single fragment in pref_root when the activity is
        // recreated.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.pref_root, 
                new RecognizerPreferencesFragment())
            .commit();
        setProgressBarIndeterminateVisibility(false);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation relaunches the app's own launcher activity; CLEAR_TOP with SINGLE_TOP
            // reuses an existing instance instead of stacking a new one.
            Intent intent = getPackageManager().
                getLaunchIntentForPackage(getPackageName());
            // Returning false lets the framework handle the item when the package has no launch
            // intent.
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        default: 
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override protected void onStart() {
        super.onStart();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * @param modelName the name of the model to download
     */
    protected void startModelDownload(String modelName) {
        // The download target is "<model dir>/<modelName>.zip"; onMessage builds the same path, so
        // a retry resumes into the same file.
        String parentDir = joinPath(getModelDir(),
                modelName);
        String modelPath = getModelPath(modelName);

        // Despite its name, startDownload only shows the confirmation dialog; the task starts from
        // its Yes button.
        startDownload(this, parentDir + ".zip", "pref_kr_model", 
            modelName, modelPath, modelName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTaskFinished() {
        if (progressDialog != null && !isFinishing()) progressDialog.dismiss();
        Toast.makeText(this, R.string.downloaded_model, Toast.LENGTH_SHORT).show();
    }

    /**
     * Helper for joining paths.
     */
    public static String joinPath(String base, String part) {
        File f = new File(base, part);
        return f.getAbsolutePath();
    }

    /**
     * @return number of candidates to display, from shared prefs
     */
    public static int getCandidatesSize(Context ctx) {
        String pref_candidates_size = "pref_candidates_size";
        String sCandidateSize = getPrefs(ctx).getString(pref_candidates_size, "1");
        int candidateSize = Integer.parseInt(sCandidateSize);
        return candidateSize;
    }

   /**
    * {@inheritDoc}
    */
    @Override
    public void onTaskStarted() {
        // A new dialog is made for each task start, replacing the reference to any earlier one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.downloading_files));
        progressDialog.setCancelable(true);
        progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.cancel), 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // downloadTask is set in the dialog's Yes handlers before execute(), so it is not
                // null by the time this button can be pressed.
                downloadTask.cancel(true);
            }

        });
        progressDialog.show();
    }

    /**
     * asynchronous callback from download task when
     * it needs to update the download progress <b>bar</b>.
     */
    @Override
    public void onProgress(String filename, int percent) {
        // The message is replaced with the file being fetched, overwriting the initial
        // "downloading" text.
        progressDialog.setMessage(filename);
        progressDialog.setProgress(percent);
    }
    

    /**
     * @return the pdi flag from shared prefs
     */
    public static boolean isPdiEnabled(Context ctx) {
        final String pref_pdi = "pref_pdi";
        Boolean val = getPrefs(ctx).getBoolean(pref_pdi, false);
        return val;
    }

    /**
     * @return true if searching on stroke is enabled, false if not.
     */
    public static boolean isSearchOnStroke(Context ctx) {
        final String pref_search_on_stroke = "pref_search_on_stroke";
        Boolean val = getPrefs(ctx).getBoolean(pref_search_on_stroke, true);
        return val;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onTaskCancelled() {
        // Dismissing while the activity is finishing can throw, since its window may already be
        // gone.
        if (progressDialog != null && !isFinishing()) progressDialog.dismiss();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMessage(String message, final String filename) {
        // The same filename is passed as model name and error key, matching the arguments of
        // startModelDownload, so a retry targets the same model.
        showRetryDialog(this, 
                joinPath(getModelDir(), filename) + ".zip",
                "pref_kr_model", filename, getModelPath(filename), message, filename);
    }

    /**
     * Asks the user to confirm, then downloads link into filename.
     *
     * @param filename to store the compressed download in
     * @param downloadedKey a shared preference key passed to the download task
     */
    protected void startDownload(final PreferencesBase activity, 
        final String filename, final String downloadedKey, 
        final Object prefValue, final String link, final String errorkey) {
        showDownloadDialog(this, R.string.download_model, filename, 
            downloadedKey, prefValue, link, errorkey);
    }

    protected void showRetryDialog(final PreferencesBase activity, final String filename,
        final String downloadedKey, final Object prefValue, final String link, final String errorMessage,
        final String errorkey) {

        final File f = new File(filename); 
        // The size of any partial file becomes the resume offset, so a retry continues where the
        // last attempt stopped; 0 starts from the beginning.
        final long fileLength = f.exists() ? f.length() : 0l;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // R.string.retry_download takes one %s argument for the error text.
        String msg = String.format(this.getResources().getString(R.string.retry_download),
                errorMessage == null ? "Unknonwn error" : errorMessage);
        builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // fileLength was read when the dialog was built, not when Yes is pressed.
                    final long resumeOffset = fileLength;
                    downloadTask = new DownloadResourceTask(activity, 
                        getModelDir(), filename, resumeOffset, downloadedKey, 
                        prefValue, errorkey);
                    downloadTask.execute(link);
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            // Showing a dialog on a finishing activity can throw a window leak or bad-token error,
            // as this callback can arrive late.
            if (!isFinishing()) alert.show();
    }

    protected void showDownloadDialog(final PreferencesBase activity, final int messageId, 
        final String filename, final String downloadedKey, final Object prefValue, 
        final String link, final String errorkey) {

        final File f = new File(filename); 
        final long fileLength = f.exists() ? f.length() : 0l;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final long resumeOffset = fileLength;
                        downloadTask = new DownloadResourceTask(activity, getModelDir(), filename,
                            resumeOffset, downloadedKey, prefValue, errorkey);
                        downloadTask.execute(link);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            AlertDialog alert = builder.create();
            // Unlike showRetryDialog this does not check isFinishing(), since it runs from a
            // direct user action.
            alert.show();
    }

    /**
     * Stores the pdi flag in shared prefs.
     */
    public static synchronized void setPdiEnabled(Context ctx, boolean value) {
        final String pref_pdi = "pref_pdi";
        SharedPreferences.Editor edit = getEditor(ctx);

        edit.putBoolean(pref_pdi, value);
        // commit() writes synchronously and blocks until the value is on disk.
        edit.commit();
    }

    /**
     * @return last stored brightness value
     */
    public static long getBrightness(Context ctx) {
        final String pref_brightness = "pref_brt";
        // 0 is returned when no brightness has been stored.
        Long def = 0l;
        Long val = getPrefs(ctx).getLong(pref_brightness, def);
        return val;
    }

    /**
     * Stores the brightness value in shared prefs.
     */
    public static synchronized void setBrightness(Context ctx, long value) {
        final String pref_brightness = "pref_brt";
        SharedPreferences.Editor edit = getEditor(ctx);

        edit.putLong(pref_brightness, value);
        edit.commit();
    }


}
