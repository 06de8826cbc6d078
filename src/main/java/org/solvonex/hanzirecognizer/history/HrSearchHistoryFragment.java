/*
 * Shows the search history, using the same filterType to entry-type mapping as the favorites list,
 * but queried through the history calls of historyManager. A fixed backup path and the export
 * folder are resolved under the data directory from the preferences. The list loader is built with
 * the current filterType.
 */
package org.solvonex.hanzirecognizer.history;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import java.io.File;

import org.solvonex.hanzirecognizer.R;
import org.solvonex.hanzirecognizer.hkr.HanziRecognizerApplication;
import org.solvonex.hanzirecognizer.hkr.HanziRecognizerPreferences;
import org.solvonex.recognizer.history.HistoryLoader;
import org.solvonex.recognizer.history.SearchHistoryFragment;
import org.solvonex.recognizer.uitl.LoaderResult;

/**
 * Fragment to display history/favorites entries
 */
public class HrSearchHistoryFragment extends SearchHistoryFragment
{
    @Override
    protected String getBackupFilePath()
    {
        File exportDir = getExportDirectory();
        // The fixed name gives the same backup path on every call, in the same folder that the
        // favorites backup uses.
        String csvFile = "hr-search-history-bkp.csv";
        File output = new File(exportDir, csvFile);
        return output.getAbsolutePath();
    }

    @Override
    protected File getExportDirectory()
    {
        // The data directory is resolved through the application context, and the "export"
        // subfolder is passed to ensureDirectory before it is returned.
        File dir = HanziRecognizerPreferences.getDataDirectory(HanziRecognizerApplication.getInstance().getApplicationContext());
        File output = new File(dir, "export");
        ensureDirectory(output);
        return output;
    }

    @Override
    protected Cursor queryCursor()
    {
        Cursor cursor = null;

        // A filterType of -1 reads the whole history. Filter 0 maps to types 1 and 0, filter 1
        // maps to types 3 and 2, and any other value passes an empty array.
        if( filterType == -1 )
        {
            cursor = historyManager.getAllHistory();
        }
        else
        {
            int []entryTypes = new int[] {};
            if( filterType == -1 )
            {
                entryTypes = new int[] { 1,
                                         0,
                                         3,
                                         2 };
            }
            else if( filterType == 0 )
            {
                entryTypes = new int[] { 1,
                        0 };
            }
            else
            {
                if( filterType == 1 )
                {
                    entryTypes = new int[] { 3,
                                             2 };
                }
            }

            cursor = historyManager.getHistory(entryTypes);
        }

        return cursor;
    }

    @Override
    protected String []getFilterTypes()
    {
        // The filter labels come from the same filter_types_favorites array as the favorites list,
        // so both screens offer the same filter choices.
        String []toShow = getResources().getStringArray(R.array.filter_types_favorites);
        return toShow;
    }

    @Override
    public Loader<LoaderResult<Cursor>> onCreateLoader(int id, Bundle args)
    {
        // The search-history loader is created with the filterType value current at this point.
        HistoryLoader l = new SearchHistoryLoader(getActivity(), historyManager);
        l.setFilterType(filterType);
        return l;
    }
}
