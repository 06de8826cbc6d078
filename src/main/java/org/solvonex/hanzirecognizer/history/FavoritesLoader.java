/*
 * Supplies the favorites cursor for the list: filterType -1 queries every favorite, 0 queries
 * types 1 and 0, 1 queries types 3 and 2, and any other value queries with an empty type array.
 * FavoritesFragment.getFilteredCursor repeats this mapping for the export, so both must change
 * together.
 */
package org.solvonex.hanzirecognizer.history;

import android.content.Context;
import android.database.Cursor;

import org.solvonex.recognizer.history.FavoritesCursorLoader;
import org.solvonex.recognizer.history.HistoryDatabase;

/**
 * FavoritesCursorLoader that loads favorites, optionally filtered by entry type.
 */
public class FavoritesLoader extends FavoritesCursorLoader {

    public FavoritesLoader(Context context, HistoryDatabase database) {
        super(context, database);
    }

    @Override
    public Cursor loadCursor() {
        if (filterType == -1) {
            cursor = database.queryFavorites();
        } else {
            int[] types = new int[] {};
            if (filterType == -1) {
                types = new int[] { 1, 0, 3, 2 };
            } else if (filterType == 0) {
                types = new int[] { 1, 0 };
            } else if (filterType == 1) {
                types = new int[] { 3, 2 };
            }
            cursor = database.queryFavoritesByType(types);
        }

        return cursor;
    }

}
