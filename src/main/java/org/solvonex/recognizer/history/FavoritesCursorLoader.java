/*
 * Loads the favorites cursor, newest first, with either all rows or only the rows of one type.
 */
package org.solvonex.recognizer.history;

import android.content.Context;
import android.database.Cursor;

public class FavoritesCursorLoader extends CursorLoaderBase {

    public FavoritesCursorLoader (Context context, HistoryDatabase database) {
        super(context, database);
    }

    @Override
    public Cursor loadCursor() {
        // A filterType of -1 means no filter; any other value, for example 2, becomes a
        // one-element type list.
        if (filterType == -1) {
            cursor = database.queryFavorites();
        } else {
            cursor = database.queryFavoritesByType(new int[] { filterType });
        }
        return cursor;
    }
}
