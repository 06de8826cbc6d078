/*
 * Main Chinese handwriting recognition screen, built on the shared recognizer base.
 * isSetupComplete checks the stored model name, the model file, a font and the character database
 * in the data directory; if any check fails, the base can send the user to HrResourceDownloader.
 * Recognized candidates and text-search results open HanziCandidates, and a chosen character
 * starts a HanziLookupTask against the CEDICT database. Whether lookups use traditional or
 * simplified data depends on whether modelName contains "TW". onSetupStarted reloads modelName
 * from preferences.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import java.io.File;

import app.resources.generated.StringRes;
import app.resources.ViewIdRes;
import org.solvonex.hanzirecognizer.history.HrFavoritesAndHistory;
import org.solvonex.recognizer.DialogFactory;
import org.solvonex.recognizer.ExtraKeys;
import org.solvonex.recognizer.Gesture;
import org.solvonex.recognizer.RecognizeActivityBase;
import org.solvonex.recognizer.history.HistoryDatabase;

public class RecognizeHanziActivity extends RecognizeActivityBase {

    private static final String TAG = RecognizeHanziActivity.class.getSimpleName();
    /**
     * Chooses which version of the download message isSetupComplete loads.
     */
    private static boolean isGingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    /**
     * Only the latest lookup is kept; onCandidateSelected cancels the previous one before it
     * starts another.
     */
    private HanziLookupTask searchTask;
    private String downloadMessage;

    public RecognizeHanziActivity() {
        // Default until onSetupStarted replaces it with the model saved in preferences.
        modelName = "handwriting-zh_CN-full.model";
    }

    /**
     * Search traditional database?
     * 
     * @return true for Taiwan, otherwise false
     */
    private boolean isTraditionalModel() {
        // The default "handwriting-zh_CN-full.model" has no "TW", so it counts as simplified.
        return modelName.contains("TW");
    }

    @Override
    protected boolean isSetupComplete() {

        // Set before the early return, so getResourceDownloadMessage has a message even when
        // storage is not ready.
        downloadMessage = getResources().getString(isGingerbread ? StringRes.download_resources_message_gb
                : StringRes.download_resources_message);

        if (!externalStorageReady)
            return false;

        String currentModel = getCurrentModelName();
        File f = new File(getModelDirectory(), currentModel);

        // Names with neither "full" nor "cmp" are treated as outdated; the default name passes
        // because it contains "full".
        if (!currentModel.contains("full") && !currentModel.contains("cmp")) {
            Log.d(TAG, String.format("current model %s is deprecated, will install full model", currentModel));
            return false;
        }

        if (!f.exists()) {
            Log.d(TAG, String.format("current model %s file does not exist, will install full model", f.getAbsolutePath()));
            return false;
        }

        // The checks run in order, and the first missing file ends setup as incomplete.
        f = new File(getModelDirectory(), "uming.ttc");
        if (!f.exists()) {
            Log.d(TAG, String.format("font file %s does not exist, will download resrouce package", "uming.ttc"));
            return false;
        }

        File db = new File(getModelDirectory(), "cjklib.db");
        if (!db.exists()) {
            Log.d(TAG, "Character DB does not exist, will download resource package");
            return false;
        }

        // Opening the database and reading its release date checks that it can be read. The disk
        // I/O catch must come before SQLiteException because it is a subclass of it.
        try {
            String dbVersion = CedictDatabase.getInstance(this).getReleaseDate();
            Log.d(TAG, "found DB version : " + dbVersion);
            return true;
        } catch (SQLiteDiskIOException e) {
            Log.w(TAG, "IO exception reading database: " + e.getMessage(), e);
            return false;
        } catch (SQLiteException e) {
            Log.w(TAG, "character database is corrupt: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void showFavoritesHistory() {
        startActivity(new Intent(this, HrFavoritesAndHistory.class));
    }

    @Override
    protected void startSearch() {
        DialogFactory.showTipOnce(this, "direct_search_tip", StringRes.direct_search_tip);
    }

    @Override
    protected void openSettings() {
        startActivity(new Intent(this, HanziRecognizerPreferences.class));
    }

    @Override
    public void showCandidatesScreen(Gesture gesture) {
        Intent intent = new Intent(this, HanziCandidates.class);
        Bundle args = new Bundle();
        // Passes the recognizer's labels as candidates, the traditional flag and the whole
        // gesture, which is serialized into the bundle.
        args.putStringArray(ExtraKeys.CANDIDATES, gesture.getLabels());
        args.putBoolean("org.solvonex.recognizer.isDbAvailable", true);
        args.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditionalModel());
        args.putSerializable("org.solvonex.recognizer.hkrCharacter", gesture);

        intent.putExtras(args);

        startActivity(intent);
    }

    @Override
    protected void onSearchQuery(final String query) {

        // The database search runs off the UI thread, with a progress dialog shown while it works.
        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected String[] doInBackground(Void... params) {
                try {
                    return CedictDatabase.getInstance(RecognizeHanziActivity.this)
                            .searchHeadwords(query, isTraditionalModel());
                } catch (Throwable t) {
                    Log.e(TAG, "error searching: " + t.getMessage(), t);
                    // A null result tells onPostExecute to close the dialog and do nothing more,
                    // so the user sees no error.
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                showProgressDialog(StringRes.searching);
            }

            @Override
            protected void onPostExecute(String[] headwords) {

                dismissProgressDialog();

                // Only null stops here; an empty array still opens the candidates screen with no
                // entries.
                if (headwords == null)
                    return;

                Intent intent = new Intent(RecognizeHanziActivity.this,
                        HanziCandidates.class);
                Bundle args = new Bundle();
                args.putStringArray(ExtraKeys.CANDIDATES, headwords);
                args.putBoolean("org.solvonex.recognizer.isDbAvailable", true);
                args.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditionalModel());
                intent.putExtras(args);
                startActivity(intent);

            }
        }.execute();
    }

    @Override
    protected void onCandidateSelected(String character) {

        if (searchTask != null) {
            searchTask.cancel(true);
        }

        searchTask = new HanziLookupTask(this,
                CedictDatabase.getInstance(this), isTraditionalModel(),
                HistoryDatabase.getInstance(this));

        searchTask.execute(character);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean result = super.onPrepareOptionsMenu(menu);

        // The base menu includes a quiz entry, which this screen always hides.
        menu.findItem(ViewIdRes.menu_quiz).setVisible(false);

        return result;
    }

    @Override
    protected File getModelDirectory() {
        return HanziRecognizerPreferences.getDataDirectory(this);
    }

    @Override
    protected String getResourceDownloadMessage() {
        return downloadMessage;
    }

    @Override
    protected Class<?> getResourceActivityClass() {
        return HrResourceDownloader.class;
    }

    @Override
    protected String getCurrentModelName() {
        return HanziRecognizerPreferences.selectedModel(this);
    }

    @Override
    protected void onSetupStarted() {
        modelName = getCurrentModelName();
        Log.d(TAG, "current recognition model: " + modelName);

        updateTitle();
        showWhatsNewIfFirstRun();
    }

    @Override
    protected void loadModelPath() {
        File modelDir = getModelDirectory();
        File model = new File(getModelPath());
        if (!modelDir.exists()) {
            // mkdir creates only the last folder in the path; if it fails, a toast is shown and no
            // model is loaded.
            if (!modelDir.mkdir()) {
                Toast.makeText(this, StringRes.sd_file_create_failed, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Nothing is reloaded when the model file is absent.
        if (model.exists()) {
            reloadModel();
        }
    }

    @Override
    protected String getNeededResources() {
        // The resource id this screen asks for when setup is incomplete.
        return "full-package";
    }
}
