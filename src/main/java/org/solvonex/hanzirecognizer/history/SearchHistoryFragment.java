package org.solvonex.hanzirecognizer.history;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import java.io.File;

import app.resources.ArrayIds;

import org.solvonex.hanzirecognizer.hkr.HanziRecognizerPreferences;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.history.CursorLoaderBase;
import org.solvonex.recognizer.history.HistoryFragmentBase;
import org.solvonex.recognizer.uitl.Result;

/**
 * Fragment displaying the search history.
 */
public class SearchHistoryFragment extends HistoryFragmentBase {
    
    @Override
    public Loader<Result<Cursor>> onCreateLoader(int id, Bundle args) {
        // This loader queries search history, not favorites, in spite of the base class it
        // extends.
        CursorLoaderBase loader = new SearchHistoryLoader(getActivity(), database);
        loader.setFilterType(filterType);
        return loader;
    }
    
    @Override
    protected File getExportDir() {
        // Exports go into an "export" folder under the data directory, which is created if it is
        // missing.
        File dir = HanziRecognizerPreferences.getDataDirectory(RecognizerApplication.getInstance().getApplicationContext());
        dir = new File(dir, "export");
        ensureDirectory(dir);
        return dir;
    }

    @Override
    protected String[] getFilterTypes() {
        // The favorites filter labels are reused here, so label index 0 and 1 must mean the same
        // type groups as in the search-history queries.
        return getResources().getStringArray(ArrayIds.filter_types_favorites);
    }

    @Override
    protected String getBackupFile() {
        File exportDir = getExportDir();
        // A fixed name, so each backup overwrites the last one.
        return new File(exportDir, "hr-search-history-bkp.csv").getAbsolutePath();
    }

    @Override
    protected Cursor queryHistoryCursor() {
        Cursor cursor;// get the results
        // This selection must stay in step with SearchHistoryLoader so the export gives
        // the same rows as the list on screen; -1 means no filter, 0 selects types 1 and 0, 1
        // selects 3 and 2.
        if (filterType == -1) {
            cursor = database.querySearchHistory();
        } else {
            int[] types = new int[] {};
            if (filterType == -1) {
                types = new int[] { 1, 0, 3, 2 };
            } else if (filterType == 0) {
                types = new int[] { 1, 0 };
            } else if (filterType == 1) {
                types = new int[] { 3, 2 };
            }
            cursor = database.querySearchHistoryByType(types);
        }
        return cursor;
    }
    
    

}
