package org.solvonex.recognizer.history;

import android.content.Context;
import android.database.Cursor;

import org.solvonex.recognizer.uitl.AsyncResultLoader;
import org.solvonex.recognizer.uitl.Result;

/**
 * Loads a cursor over the history database on a background thread; subclasses pick the table and
 * the rows for the filter in loadCursor. A cursor that is no longer delivered is closed.
 */
public abstract class CursorLoaderBase extends AsyncResultLoader<Cursor> {

    protected HistoryDatabase database;
    protected Cursor cursor;
    // -1 means no filter, 0 characters and 1 words
    protected int filterType = -1;

    public CursorLoaderBase(Context context, HistoryDatabase database) {
        super(context);
        this.database = database;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public abstract Cursor loadCursor();

    @Override
    protected Cursor loadResult() {
        // loadCursor must not return null, or getCount below throws.
        Cursor result = loadCursor();
        // The query only runs when the rows are first counted, so count them here, off the UI
        // thread.
        result.getCount();
        return result;
    }

    @Override
    protected void releaseResult(Result<Cursor> result) {
        // A failed load has no cursor to close.
        if (result.getValue() != null) {
            result.getValue().close();
        }
    }

    @Override
    protected boolean isResultStale(Result<Cursor> result) {
        // A delivered cursor is never treated as stale.
        return false;
    }
}
