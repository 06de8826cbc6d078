/*
 * Looks up one character in the dictionary database off the UI thread, records the search in
 * history and attaches the favorite row id to the result when one is found. The default
 * onPostExecute opens HanziEntryDetail with the result, its form and a favorite flag derived from
 * the row id. HanziDetailFragment subclasses it to fill its own views instead, reusing these
 * fields and the toast helpers. The progress indicator is shown in onPreExecute and hidden in
 * onPostExecute.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.resources.values.Strings;

import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;

public class HanziLookupTask extends AsyncTask<String, Void, DictionaryEntryItem> {
    private static final String logTag = HanziLookupTask.class.getSimpleName();
    protected FragmentActivity activity;
    protected CedictDatabase kanjiDb;
    protected boolean isTraditional;
    /**
     * Set only when doInBackground catches an exception; a null result with a null error means not
     * found.
     */
    protected Exception error;
    protected String query;
    protected HistoryDatabase history;

    public HanziLookupTask(FragmentActivity activity, CedictDatabase kanjiDb, boolean detectedTraditional, HistoryDatabase historyDb) {
        this.activity = activity;
        this.kanjiDb = kanjiDb;
        isTraditional = detectedTraditional;
        history = historyDb;
    }

    @Override
    protected DictionaryEntryItem doInBackground(String... args) {
        // Only the first argument is used.
        query = args[0];
        try {
            // A found result is added to search history before the favorite check; any exception,
            // from the lookup or from history, gives null with error set.
            DictionaryEntryItem result = kanjiDb.lookupCharacter(query, isTraditional);
            if (result != null) {
                String headword = isTraditional ? result.getTraditional() : result.getSimplified();
                HistoryEntry historyEntry = new HistoryEntry(headword, result.getPinyin(), result.getMeaningsText());
                // 0 = traditional, 1 = simplified
                historyEntry.setType(isTraditional ? 0 : 1);
                history.addSearchHistory(historyEntry);
                // The favorite lookup uses the raw query, not the headword.
                Long favoriteId = history.findFavoriteId(query);
                if (favoriteId != null) {
                    result.setRowId(favoriteId);
                }
            }
            return result;
        } catch (Exception ex) {
            Log.w(logTag, "Error looking up hanzi", ex);
            this.error = ex;
            return null;
        }
    }
      
    @Override
    protected void onPreExecute() {
        activity.setProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected void onPostExecute(DictionaryEntryItem result) {
        activity.setProgressBarIndeterminateVisibility(false);
        if (result == null) {
            if (error != null) {
                showLookupError();
            } else {
                showNotFound();
            }
            return;
        }
        Intent intent = new Intent(activity, HanziEntryDetail.class);
        Bundle args = new Bundle();
        args.putSerializable("org.solvonex.recognizer.characterEntry", result);
        args.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditional);
        // The favorite flag is derived from the row id.
        args.putBoolean("org.solvonex.recognizer.isFavorite", result.getRowId() != null);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    protected void showNotFound() {
        String pattern = activity.getResources().getString(Strings.hanzi_not_found);
        Toast.makeText(activity, String.format(pattern, query), Toast.LENGTH_SHORT).show();
    }

    protected void showLookupError() {
        String pattern = activity.getResources().getString(Strings.char_lookup_error);
        Toast.makeText(activity, String.format(pattern, error.getMessage()), Toast.LENGTH_SHORT).show();
    }
}
