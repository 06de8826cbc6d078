/*
 * Lists, filters and exports the user's favorites. The favorites are filtered by the inherited
 * filterType and read through the inherited historyManager. queryCursor turns filterType into a
 * cursor, and that cursor feeds the list loader, the CSV export in exportToCsv and the Anki export
 * in getSummary. In the CSV path, single-character favorites are looked up in the character
 * database and entries without a match are skipped. Dictionary entries are rebuilt from their
 * slash-separated meanings instead. All export files are placed in an "export" subfolder of the
 * data directory from the preferences.
 */
package org.solvonex.hanzirecognizer.history;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.solvonex.hanzirecognizer.R;
import org.solvonex.hanzirecognizer.hkr.CharacterEntry;
import org.solvonex.hanzirecognizer.hkr.HanziRecognizerApplication;
import org.solvonex.hanzirecognizer.hkr.HanziRecognizerPreferences;
import org.solvonex.hanzirecognizer.hkr.KanjiDatabase;
import org.solvonex.recognizer.Analytics;
import org.solvonex.recognizer.DictionaryEntry;
import org.solvonex.recognizer.history.FavoritesFragment;
import org.solvonex.recognizer.history.HistoryCursorMapper;
import org.solvonex.recognizer.history.HistoryEntry;
import org.solvonex.recognizer.history.HistoryLoader;
import org.solvonex.recognizer.uitl.LoaderResult;

/**
 * Fragment to display history/favorites entries
 */
public class HrFavoritesFragment extends FavoritesFragment {

    /**
     * Tag for the debug and warning log lines written during CSV and Anki exports.
     */
    final static String LOG_TAG = HrFavoritesFragment.class.getSimpleName();

    @Override
    protected void reloadData()
    {
        new CsvExportTask(this).execute();
    }

    /**
     * Builds only a file name, without a directory, from the entry kind and the current time. For
     * example, hanziOnly false gives "hr-favorites-compounds-<yyyyMMdd>-<kkmmss>.csv".
     */
    private String exportAll(boolean hanziOnly)
    {

        String exportType = hanziOnly ? "-hanzi" : "-compounds";
        String baseName = "hr-favorites" + exportType;
        String timestamp = DateFormat.format("yyyyMMdd-kkmmss", new Date()).toString();
        String fileName = String.format("%s-%s.%s", baseName, timestamp, "csv");
        return fileName;
    }

    /**
     * Returns the number of data rows written, with the header row not counted. The cursor comes
     * from queryCursor, so the rows follow the current filterType. filePath is used only in the
     * success message, and all data goes to the caller's output, which the CSVWriter closes.
     */
    final int exportToCsv(String filePath, Writer output, boolean giveNotifications)
    {
        Cursor cursor = null;
        CSVWriter writer = null;
        int count = 0;

        try
        {
            cursor = queryCursor();
            writer = new CSVWriter(output);

            // filter 0 exports single characters, everything else dictionary entries
            boolean hanzis = filterType == 0;

            Resources resources = getResources();
            if (hanzis)
            {
                // The header array must match the column layout produced by
                // CsvConverter.characterToRow, as the dict headers must for entryToRow.
                writer.writeNext(resources.getStringArray(R.array.hanzi_csv_headers));
            }
            else
            {
                writer.writeNext(resources.getStringArray(R.array.dict_csv_headers));
            }

            while( cursor.moveToNext() )
            {
                HistoryEntry sde = HistoryCursorMapper.fromCursor(cursor);
                if( hanzis )
                {
                    CharacterEntry ce;
                    // The second argument is true exactly when the history entry's type is 0. If
                    // no character is found, the row is skipped and not counted.
                    ce = KanjiDatabase.getInstance(getActivity()).getCharacter(sde.getWord(), sde.getType() == 0);
                    if( ce != null)
                    {
                        String []values = CsvConverter.characterToRow(ce, "/");

                        writer.writeNext(values);
                        count++;
                    }
                }
                else
                {
                    DictionaryEntry entry = new DictionaryEntry(sde.getWord(), sde.getReading());
                    // Meanings are stored as one slash-joined string, and empty pieces are
                    // dropped. For example, "one//two" splits into "one", "" and "two", and only
                    // "one" and "two" are added.
                    String []meanings =  sde.getMeanings().split("/");
                    for( String s : meanings)
                    {
                        if( !TextUtils.isEmpty(s) )
                        {
                            entry.addMeaning(s);
                        }
                    }

                    if( entry != null )
                    {
                        String []values = CsvConverter.entryToRow(entry, "/");
                        writer.writeNext(values);
                        count++;
                    }
                }
            }

            // The writer is flushed and closed before the success message, so the reported count
            // matches a finished file.
            writer.flush();
            writer.close();

            if( giveNotifications )
            {
                String template = getResources().getString(R.string.favorites_exported);
                String message = String.format(template, filePath, count);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        }
        catch (IOException e)
        {
            Log.d(LOG_TAG, "error exporting to CSV", e);
            // Any rows already written are ignored, and a failed export always reports zero.
            count = 0;
            if( giveNotifications )
            {
                String template = getResources().getString(R.string.export_error);
                String message = String.format(template, e.getMessage());
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
        finally
        {
            // The writer is closed again here so it also closes on the error path. Close failures
            // are only logged, so the returned count is unchanged.
            if( writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ex)
                {
                    Log.w(LOG_TAG, "error closing CSV writer", ex);
                }
            }

            if(cursor != null)
            {
                cursor.close();
            }

        }

        return count;
    }

    /**
     * Writes the favorites to an Anki file and returns its absolute path. The number of exported
     * entries is only logged. Which rows are read still depends on filterType through queryCursor,
     * while hanziOnly picks the format.
     */
    @Override
    protected String getSummary(boolean hanziOnly)
    {
        final Context context = getActivity();

        AnkiExporter exporter = new AnkiExporter(context);

        // Reuses the timestamped CSV name and swaps the extension, for example
        // "hr-favorites-hanzi-<timestamp>.anki".
        String baseName = exportAll(hanziOnly).replace(".csv", "");
        baseName += ".anki";
        File file = new File(getExportDirectory(), baseName);
        Log.d(LOG_TAG, "exporting favorites to Anki: " + file.getAbsolutePath());

        int num = 0;
        if( hanziOnly )
        {
            List<CharacterEntry> entries = new ArrayList<CharacterEntry>();
            Cursor cursor = null;
            try
            {
                cursor = queryCursor();
                while( cursor.moveToNext() )
                {
                    HistoryEntry sde = HistoryCursorMapper.fromCursor(cursor);
                    // One list element is added per cursor row, in cursor order, with the same
                    // type-0 lookup rule as the CSV export.
                    CharacterEntry ce = KanjiDatabase.getInstance(getActivity()).getCharacter(sde.getWord(), sde.getType() == 0);
                    entries.add(ce);
                }
            }
            finally
            {
                if( cursor != null)
                {
                    cursor.close();
                }
            }

            // Characters go to the exporter together with the Anki option from the preferences,
            // while the words branch passes no such option.
            num = exporter.exportCharacters(file.getAbsolutePath(), entries, HanziRecognizerPreferences.getAnkiExportOption(context));
        }
        else
        {
            List<DictionaryEntry> entries = new ArrayList<DictionaryEntry>();
            Cursor cursor = null;
            try
            {
                cursor = queryCursor();
                while( cursor.moveToNext() )
                {
                    HistoryEntry sde = HistoryCursorMapper.fromCursor(cursor);
                    DictionaryEntry entry = new DictionaryEntry(sde.getWord(), sde.getReading());
                    String []meanings =  sde.getMeanings().split("/");
                    for( String s : meanings)
                    {
                        if( !TextUtils.isEmpty(s) )
                        {
                            entry.addMeaning(s);
                        }
                    }
                    entries.add(entry);
                }

            }
            finally
            {
                if( cursor != null)
                {
                    cursor.close();
                }
            }

            num = exporter.exportWords(file.getAbsolutePath(), entries);
        }

        // The analytics event is sent after either branch finishes, whatever count the exporter
        // returned.
        Analytics.trackEvent("favoritesAnkiExport", getActivity());

        Log.d(LOG_TAG, String.format("Exported %d entries to %s", num, file.getAbsolutePath()));

        return file.getAbsolutePath();
    }

    @Override
    protected String getBackupFilePath()
    {
        File exportDir = getExportDirectory();
        // Unlike the timestamped export names, the backup name is fixed, so every call yields the
        // same path.
        String csvFile = "hr-favorites-bkp.csv";
        File output = new File(exportDir, csvFile);
        return output.getAbsolutePath();
    }

    @Override
    protected File getExportDirectory()
    {
        // The data directory is found through the application context, not the fragment's
        // activity. The "export" subfolder is passed to ensureDirectory before it is returned.
        File dir = HanziRecognizerPreferences.getDataDirectory(HanziRecognizerApplication.getInstance().getApplicationContext());
        File output = new File(dir, "export");
        ensureDirectory(output);
        return output;
    }

    @Override
    protected Cursor queryCursor()
    {
        Cursor cursor = null;

        // A filterType of -1 returns all favorites. Filter 0 queries entry types 1 and 0, and
        // filter 1 queries types 3 and 2.
        if( filterType == -1 )
        {
            cursor = historyManager.getAllFavorites();
        }
        else
        {
            int []entryTypes = new int[] {};
            if( filterType == -1 )
            {
                entryTypes = new int[] { 1, 0, 3, 2 };
            }
            else if( filterType == 0 )
            {
                entryTypes = new int[] { 1, 0 };
            }
            else
            {
                if( filterType == 1 )
                {
                    entryTypes = new int[] { 3, 2 };
                }
            }

            // Any filterType other than -1, 0 or 1 leaves entryTypes empty, and that empty array
            // is what gets passed.
            cursor = historyManager.getFavorites(entryTypes);
        }

        return cursor;
    }

    @Override
    protected String []getFilterTypes()
    {
        String []toShow = getResources().getStringArray(R.array.filter_types_favorites);
        return toShow;
    }

    @Override
    protected boolean canEdit()
    {
        // Editing is allowed only when a specific filter is chosen, not in the all-favorites view.
        return (filterType != -1);
    }

    @Override
    public Loader<LoaderResult<Cursor>> onCreateLoader(int id, Bundle args)
    {
        // The loader is given the filterType value that is current when it is created.
        HistoryLoader l = new FavoritesLoader(getActivity(), historyManager);
        l.setFilterType(filterType);
        return l;
    }

}
