/*
 * Lists favorites through FavoritesLoader and exports them to a CSV file on a background task.
 * getFilteredCursor selects rows with the same filterType mapping the loader uses. writeCsv turns
 * each row into either a hanzi row looked up in the CEDICT database or a compound row built from
 * the stored meanings. startExport runs writeCsv off the UI thread, then reports the path and row
 * count by toast and notification. The export folder is created on demand under the data
 * directory, and the CSV, apkg and backup file names all start with hr-favorites.
 */
package org.solvonex.hanzirecognizer.history;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import androidx.loader.content.Loader;

import au.com.bytecode.opencsv.CSVWriter;

import app.resources.ArrayIds;
import app.resources.ids.StringIds;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import org.solvonex.hanzirecognizer.hkr.CedictDatabase;
import org.solvonex.hanzirecognizer.hkr.DictionaryEntryItem;
import org.solvonex.hanzirecognizer.hkr.HanziRecognizerPreferences;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.history.CursorLoaderBase;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;
import org.solvonex.recognizer.history.HistoryExportBase;
import org.solvonex.recognizer.uitl.DeviceUtils;
import org.solvonex.recognizer.uitl.MediaScanUtils;
import org.solvonex.recognizer.uitl.Result;

/**
 * The favorites list; exports favorites to a CSV file and names the apkg export file.
 */
public class FavoritesFragment extends HistoryExportBase {

    private static final String TAG = FavoritesFragment.class.getSimpleName();

    /**
     * Builds hr-favorites-hanzi or hr-favorites-compounds, then a yyyyMMdd-kkmmss timestamp and
     * .csv; the hanzi flag must match the one writeCsv uses so the name fits the rows inside. Two
     * exports in the same second get the same name.
     */
    private String buildFileName(boolean hanzi) {
        String timestamp = DateFormat.format("yyyyMMdd-kkmmss", new Date()).toString();
        return String.format("%s-%s.%s", "hr-favorites" + (hanzi ? "-hanzi" : "-compounds"), timestamp, "csv");
    }

    /**
     * Uses the same prefix and timestamp pattern as the CSV names but has no hanzi or compounds
     * part, so the name does not depend on the filter.
     */
    @Override
    protected String getApkgFileName() {
        return String.format("%s-%s.%s", "hr-favorites",
                DateFormat.format("yyyyMMdd-kkmmss", new Date()).toString(), "apkg");
    }

    /**
     * -1 is the unfiltered state, so any other filterType counts as a filter.
     */
    @Override
    protected boolean hasFilterType() {
        return filterType != -1;
    }

    /**
     * The loader gets the current filterType, and its type selection matches getFilteredCursor, so
     * an export holds the same rows as the list.
     */
    @Override
    public Loader<Result<Cursor>> onCreateLoader(int id, Bundle args) {
        CursorLoaderBase loader = new FavoritesLoader(getActivity(), database);
        loader.setFilterType(filterType);
        return loader;
    }

    @Override
    protected File getExportDir() {
        File dir = HanziRecognizerPreferences.getDataDirectory(RecognizerApplication.getInstance().getApplicationContext());
        dir = new File(dir, "export");
        ensureDirectory(dir);
        return dir;
    }

    @Override
    protected String[] getFilterTypes() {
        return getResources().getStringArray(ArrayIds.filter_types_favorites);
    }

    /**
     * The name has no timestamp, so each backup goes to the same path in the export folder.
     */
    @Override
    protected String getBackupFile() {
        File exportDir = getExportDir();
        return new File(exportDir, "hr-favorites-bkp.csv").getAbsolutePath();
    }

    @Override
    protected void startExport() {

        // The task's fields carry results from doInBackground to onPostExecute, which reads them
        // on the UI thread after the background work ends.
        new AsyncTask<Void, Void, Boolean>() {
            String exportedPath;
            int exportedCount = 0;
            Exception exportException;

            @Override
            protected void onPreExecute() {
                getActivity().setProgressBarIndeterminateVisibility(true);
            };

            @Override
            protected Boolean doInBackground(Void... args) {
                try {
                    final File exportDir = getExportDir();
                    // Only filter 0 yields hanzi rows; unfiltered (-1) and filter 1 exports are
                    // written as compounds.
                    final boolean isHanzi = filterType == 0;
                    final File exportFile = new File(exportDir, buildFileName(isHanzi));
                    deleteExisting(exportFile);
                    final FileWriter writer = new FileWriter(exportFile, true);
                    exportedPath = exportFile.getAbsolutePath();
                    // With showToast false, writeCsv rethrows write errors instead of reporting
                    // them, so they reach the catch below and are shown to the user by
                    // onPostExecute.
                    exportedCount = writeCsv(exportFile.getAbsolutePath(), writer, false);
                    if (DeviceUtils.isFroyoOrLater()) {
                        MediaScanUtils.scanMediaFile(FavoritesFragment.this.getActivity(), exportedPath);
                    }
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "error exporting favorites", e);
                    exportException = e;
                    return false;
                }
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                // The fragment may have lost its activity while the task ran; in that case nothing
                // is shown and the progress indicator is left as it is.
                if (getActivity() == null || isDetached()) {
                    return;
                }

                if (success) {
                    // The favorites_exported string takes the file path and then the row count,
                    // which includes only the rows actually written.
                    final String msg = String.format(getResources().getString(StringIds.favorites_exported),
                            exportedPath, exportedCount);
                    Toast.makeText(FavoritesFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                    showNotification(1, msg, exportedPath);
                } else {
                    final String msg = getResources().getString(StringIds.export_error);
                    final String detail = exportException == null ? "Error" : exportException.getMessage();
                    Toast.makeText(FavoritesFragment.this.getActivity(), String.format(msg, detail),
                            Toast.LENGTH_SHORT).show();
                }

                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }.execute();

    }

    @Override
    protected Cursor getFilteredCursor() {
        Cursor cursor;// get the results
        // Filter 0 selects types 1 and 0, and filter 1 selects types 3 and 2; any other value
        // apart from -1 keeps the empty array. FavoritesLoader.loadCursor must keep the same
        // mapping.
        if (filterType == -1) {
            cursor = database.queryFavorites();
        } else {
            int[] types = new int[]{};
            if (filterType == -1) {
                types = new int[]{1, 0, 3, 2};
            } else if (filterType == 0) {
                types = new int[]{1, 0};
            } else if (filterType == 1) {
                types = new int[]{3, 2};
            }
            cursor = database.queryFavoritesByType(types);
        }
        return cursor;
    }

    private int writeCsv(final String fileName, final Writer output, final boolean showToast)
            throws IOException {
        CSVWriter writer = null;
        Cursor cursor = null;
        int itemCount = 0;

        try {
            cursor = getFilteredCursor();
            writer = new CSVWriter(output);
            // Hanzi mode uses hanzi_csv_headers to match CsvRowFormatter.hanziRow; otherwise
            // dict_csv_headers heads the four compound columns.
            final boolean hanzi = filterType == 0;
            final Resources resources = getResources();
            final String[] header = hanzi ? resources.getStringArray(ArrayIds.hanzi_csv_headers)
                    : resources.getStringArray(ArrayIds.dict_csv_headers);
            writer.writeNext(header);

            HistoryEntry item;
            DictionaryEntryItem dictItem;
            PathEntry pathEntry;
            String[] rowItems;
            while (cursor.moveToNext()) {
                item = HistoryDatabase.cursorToItem(cursor);
                if (hanzi) {
                    dictItem = CedictDatabase.getInstance(getActivity())
                            .lookupCharacter(item.getCharacter(),
                                    item.getType() == 0);
                    // Characters the dictionary cannot find are skipped and are not counted in
                    // itemCount.
                    if (dictItem == null) {
                        continue;
                    }
                    rowItems = CsvRowFormatter.hanziRow(dictItem, "/");
                } else {
                    pathEntry = new PathEntry(item.getCharacter(), item.getReading());
                    final String meanings = item.getMeaning();
                    // Stored meanings are slash-separated, and empty pieces from leading or
                    // doubled slashes are dropped, so "/a//b/" gives the segments a and b.
                    final String[] meaningArray = meanings.split("/");
                    for (String meaning : meaningArray) {
                        if (!TextUtils.isEmpty(meaning)) {
                            pathEntry.addSegment(meaning);
                        }
                    }
                    rowItems = CsvRowFormatter.compoundRow(pathEntry, "/");
                }
                writer.writeNext(rowItems);
                itemCount++;
            }
            // Flushing and closing before the check ensures every buffered row has been written
            // out when checkError is called.
            writer.flush();
            writer.close();
            // The CSV writer keeps write errors to itself until asked.
            if (writer.checkError()) {
                throw new IOException("error writing " + fileName);
            }
            if (showToast) {
                final String msg = getResources().getString(StringIds.favorites_exported);
                Toast.makeText(getActivity(), String.format(msg, fileName, itemCount), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Log.d(TAG, "error exporting to CSV", e);
            if (showToast) {
                final String msg = getResources().getString(StringIds.export_error);
                Toast.makeText(getActivity(), String.format(msg, e.getMessage()), Toast.LENGTH_SHORT).show();
                return 0;
            }
            // Without a toast here the caller reports the error.
            throw e;
        } finally {
            // On success the writer is already closed; this close covers the paths where an
            // exception skipped the earlier one.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.w(TAG, "error closing CSV writer", e);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return itemCount;
    }

}
