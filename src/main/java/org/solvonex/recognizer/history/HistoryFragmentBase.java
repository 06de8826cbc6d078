package org.solvonex.recognizer.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import app.resources.ids.StringIds;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.solvonex.recognizer.CharacterDetails.DetailsParent;
import org.solvonex.recognizer.LayoutRes;
import org.solvonex.recognizer.MenuIds;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.uitl.Result;

/**
 * List of the search history, filled by a cursor loader, with the options menu (filter, backup,
 * restore, delete all) and a context menu per row (look up, copy, delete, share).
 * HistoryExportBase turns it into the favorites list.
 */
public abstract class HistoryFragmentBase extends ListFragment implements
        LoaderManager.LoaderCallbacks<Result<Cursor>> {

    private static final String TAG = HistoryFragmentBase.class.getSimpleName();

    protected HistoryDatabase database;
    // -1 lists every entry, 0 characters (types 1 and 0) and 1 words (types 3 and 2)
    protected int filterType = -1;

    protected abstract File getExportDir();

    /**
     * Labels for the filter dialog, in filterType + 1 order. The first label stands for -1, every
     * entry.
     */
    protected abstract String[] getFilterTypes();

    /**
     * The one path that the backup writes and the restore reads.
     */
    protected abstract String getBackupFile();

    /** The rows the list shows, for the backup. */
    protected abstract Cursor queryHistoryCursor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = HistoryDatabase.getInstance(getActivity());
        // Needed, or onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts without a cursor. Rows appear once the loader delivers one to
        // onLoadFinished.
        setListAdapter(new HistoryAdapter(getActivity(), getStarListener()));
        // Without this, a long press never reaches onCreateContextMenu.
        registerForContextMenu(getListView());
        // Turned off again in onLoadFinished.
        getActivity().setProgressBarIndeterminateVisibility(true);
        // Loader id 0 is reused across configuration changes; notifyChanged restarts the same id.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    protected int getLayoutResource() {
        return LayoutRes.HISTORY_LIST;
    }

    /** The listener for the rows' stars; the search history rows show no star. */
    protected FavoriteItemView.FavoriteCheckListener getStarListener() {
        return null;
    }

    /** Shows the table's rows again when the screen comes back, e.g. from a details screen. */
    @Override
    public void onResume() {
        super.onResume();
        notifyChanged();
    }

    @Override
    public void onLoadFinished(Loader<Result<Cursor>> loader, Result<Cursor> data) {
        // A failure is only logged, and its value is still swapped in. swapCursor does not close
        // the old cursor, so the loader keeps ownership of it.
        getActivity().setProgressBarIndeterminateVisibility(false);
        if (data.isFailure()) {
            Log.e(TAG, "error loading entries", data.getError());
        }
        ((CursorAdapter) getListAdapter()).swapCursor(data.getValue());
    }

    /**
     * Drops the adapter's reference before the loader frees the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Result<Cursor>> loader) {
        ((CursorAdapter) getListAdapter()).swapCursor(null);
    }

    /** Loads the list again, e.g. after a delete or with a new filter. */
    protected void notifyChanged() {
        // Restarting discards the cached result, so a delete or a new filter is shown.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    protected void ensureDirectory(File dir) {
        if (!dir.exists()) {
            // Also creates missing parent directories.
            dir.mkdirs();
        }
    }

    /**
     * getItem moves the adapter's cursor to the position and returns it. Read the entry before
     * another position is asked for.
     */
    protected HistoryEntry getEntryAt(int position) {
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        return HistoryDatabase.cursorToItem(cursor);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        openDetails(position);
    }

    protected void openDetails(int position) {
        HistoryEntry entry = getEntryAt(position);
        // A null id means the text is not a favorite.
        Long favoriteId = database.findFavoriteId(entry.getCharacter());
        startActivity(createDetailsIntent(entry, favoriteId, DetailsParent.HISTORY));
    }

    /**
     * Types 0 and 1 open the character screen, 2 and 3 the dictionary entry; favoriteId is null
     * when the entry is no favorite.
     */
    protected Intent createDetailsIntent(HistoryEntry entry, Long favoriteId, DetailsParent parent) {
        Intent intent;
        String packageName = getActivity().getApplication().getPackageName();
        // Every type other than 0 and 1 goes to the dictionary screen, not only 2 and 3.
        if (entry.getType() != 1 && entry.getType() != 0) {
            // The action is prefixed with the application's package name.
            intent = new Intent(packageName + "." + "DICTIONARY_DETAILS");
            PathEntry dentry = new PathEntry(entry.getCharacter(), entry.getReading());
            dentry.setId(favoriteId);
            // Meanings are stored slash separated; empty pieces such as those from "a//b" are
            // dropped.
            for (String meaning : entry.getMeaning().split("/")) {
                if (!TextUtils.isEmpty(meaning)) {
                    dentry.addSegment(meaning);
                }
            }
            intent.putExtra("org.solvonex.recognizer.dictionaryEntry", dentry);
        } else {
            intent = new Intent(packageName + "." + "CHARACTER_DETAILS");
            intent.putExtra("org.solvonex.recognizer.characterString", entry.getCharacter());
            intent.putExtra("org.solvonex.recognizer.characterType", entry.getType());
        }
        intent.putExtra("org.solvonex.recognizer.isFavorite", favoriteId != null);
        // Sent as an ordinal, so reordering DetailsParent changes what the receiver reads.
        intent.putExtra("org.solvonex.recognizer.detailsParent", parent.ordinal());
        return intent;
    }

    protected void deleteItem(int position) {
        HistoryEntry entry = getEntryAt(position);
        deleteEntry(entry.getId());
        notifyChanged();
    }

    protected void deleteEntry(long id) {
        database.deleteSearchHistory(id);
    }

    protected void clearEntries() {
        database.clearSearchHistory();
    }

    /**
     * The entry keeps the time from the backup instead of the import time.
     */
    protected void importEntry(HistoryEntry entry, long time) {
        database.addSearchHistory(entry, time);
    }

    /** The export menu item; the search history has only the backup. */
    protected void export() {
        exportBackup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.history_favorites, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.menu_filter) {
            showFilterDialog();
        } else if (id == ViewIds.menu_export) {
            export();
        } else if (id == ViewIds.menu_import) {
            importBackup();
        } else if (id == ViewIds.menu_delete) {
            confirmDeleteAll();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(MenuIds.history_favorites_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The list position of the long-pressed row.
        int position = ((AdapterContextMenuInfo) item.getMenuInfo()).position;
        int id = item.getItemId();
        if (id == ViewIds.menu_context_history_lookup) {
            openDetails(position);
        } else if (id == ViewIds.menu_context_history_copy) {
            String text = getEntryAt(position).getCharacter();
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            final String msgFormat = getResources().getString(StringIds.copied_to_clipboard);
            // copied_to_clipboard takes the copied text as its one argument.
            Toast.makeText(getActivity(), String.format(msgFormat, text), Toast.LENGTH_SHORT).show();
        } else if (id == ViewIds.menu_context_history_delete) {
            deleteItem(position);
        } else if (id == ViewIds.menu_context_history_share) {
            HistoryEntry entry = getEntryAt(position);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Character, reading and meaning joined by single spaces. The meaning keeps its
            // slashes.
            intent.putExtra(Intent.EXTRA_TEXT,
                    entry.getCharacter() + " " + entry.getReading() + " " + entry.getMeaning());
            startActivity(Intent.createChooser(intent, null));
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    private void showFilterDialog() {
        // The checked item is filterType + 1, so -1 checks the first label.
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(getFilterTypes(), filterType + 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // the labels start with "all", filter -1
                                filterType = which - 1;
                                // Picking an item does not close a single choice dialog by itself.
                                dialog.dismiss();
                                notifyChanged();
                            }
                        })
                .show();
    }

    private void confirmDeleteAll() {
        new AlertDialog.Builder(getActivity())
                .setMessage(StringIds.confirm_delete_all)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearEntries();
                        notifyChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Writes the listed rows to the backup file as CSV: type, time, character, reading, meaning.
     */
    protected void exportBackup() {
        // Column order must stay type, time, character, reading, meaning, because importBackup
        // reads the columns by index. FileWriter replaces any existing file.
        final String path = getBackupFile();
        CSVWriter writer = null;
        Cursor cursor = null;
        int count = 0;
        try {
            writer = new CSVWriter(new FileWriter(path));
            cursor = queryHistoryCursor();
            // Relies on the cursor starting before its first row.
            while (cursor.moveToNext()) {
                writer.writeNext(new String[] {
                        cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("time")),
                        cursor.getString(cursor.getColumnIndexOrThrow("character")),
                        cursor.getString(cursor.getColumnIndexOrThrow("reading")),
                        cursor.getString(cursor.getColumnIndexOrThrow("meaning")) });
                count++;
            }
            // Closing flushes the buffered rows, so the check below covers every row.
            writer.close();
            // The CSV writer keeps write errors to itself until asked.
            if (writer.checkError()) {
                throw new IOException("error writing " + path);
            }
            final String msg = getResources().getString(StringIds.backup_done);
            // backup_done takes the path, then the row count.
            Toast.makeText(getActivity(), String.format(msg, path, count), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e(TAG, "error writing backup", e);
            final String msg = getResources().getString(StringIds.export_error);
            Toast.makeText(getActivity(), String.format(msg, e.getMessage()), Toast.LENGTH_SHORT).show();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.w(TAG, "error closing CSV writer", e);
                }
            }
            if (cursor != null) {
                // The cursor comes from queryHistoryCursor, not from the list, so it is closed
                // here.
                cursor.close();
            }
        }
    }

    /**
     * Adds the rows of the backup file to the list, all or none.
     */
    protected void importBackup() {
        final String path = getBackupFile();
        CSVReader reader = null;
        int count = 0;
        try {
            // A missing file throws here, before any transaction is begun.
            reader = new CSVReader(new FileReader(path));
            // Without markTransactionSuccessful, endTransaction rolls back every row added so far.
            database.beginTransaction();
            try {
                String[] row;
                while ((row = reader.readNext()) != null) {
                    // A row with fewer than five columns, or with a type or time that is not a
                    // number, throws. The catch below then reports it after the rollback.
                    HistoryEntry entry = new HistoryEntry(row[2], row[3], row[4]);
                    entry.setType(Integer.parseInt(row[0]));
                    importEntry(entry, Long.parseLong(row[1]));
                    count++;
                }
                database.markTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            final String msg = getResources().getString(StringIds.import_done);
            // import_done takes the path and the count. It is shown only after the commit.
            Toast.makeText(getActivity(), String.format(msg, path, count), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // a missing file, or a row that is no backup row
            Log.e(TAG, "error reading backup", e);
            final String msg = getResources().getString(StringIds.import_error);
            Toast.makeText(getActivity(), String.format(msg, e.getMessage()), Toast.LENGTH_SHORT).show();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "error closing CSV reader", e);
                }
            }
        }
        // Runs after a failed import too; the rollback has left the table unchanged.
        notifyChanged();
    }

    /**
     * Rows of FavoriteItemView; without a star listener the star is hidden.
     */
    static class HistoryAdapter extends CursorAdapter {

        private final FavoriteItemView.FavoriteCheckListener listener;

        HistoryAdapter(Context context, FavoriteItemView.FavoriteCheckListener listener) {
            // A null cursor and flags 0 mean no requery on its own. Rows change only through
            // swapCursor.
            super(context, null, 0);
            this.listener = listener;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            FavoriteItemView view = new FavoriteItemView(context, listener);
            if (listener == null) {
                // GONE hides the star and leaves no space for it.
                view.findViewById(ViewIds.star).setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Views are recycled, so every row is bound again from the cursor's current row.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((FavoriteItemView) view).bind(HistoryDatabase.cursorToItem(cursor));
        }
    }
}
