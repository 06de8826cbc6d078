/*
 * Supplies the search history cursor for the list in the same way FavoritesLoader does for
 * favorites: -1 loads all entries, 0 limits them to types 1 and 0, 1 to types 3 and 2, and any
 * other value passes an empty type array. SearchHistoryFragment.queryHistoryCursor uses the same
 * mapping for exports.
 */
package org.solvonex.hanzirecognizer.history;

import android.content.Context;
import android.database.Cursor;

import org.solvonex.recognizer.history.FavoritesCursorLoader;
import org.solvonex.recognizer.history.HistoryDatabase;

/**
 * FavoritesCursorLoader that loads the search history, optionally filtered by entry type.
 */
public class SearchHistoryLoader extends FavoritesCursorLoader {

    public SearchHistoryLoader(Context context, HistoryDatabase database) {
        super(context, database);
    }

    @Override
    public Cursor loadCursor() {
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
