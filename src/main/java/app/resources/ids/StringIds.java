package app.resources.ids;

import org.solvonex.hanzirecognizer.R;

/** String resource ids, aliases of R.string. */
public final class StringIds {

    /**
     * FavoritesFragment uses export_error as a format pattern with one argument. It uses
     * favorites_exported with two: the path, then the count.
     */
    public static final int export_error = R.string.export_error;
    public static final int favorites_exported = R.string.favorites_exported;
    public static final int backup_done = R.string.backup_done;
    public static final int confirm_delete_all = R.string.confirm_delete_all;
    public static final int copied_to_clipboard = R.string.copied_to_clipboard;
    public static final int import_done = R.string.import_done;
    public static final int import_error = R.string.import_error;
    public static final int tab_favorites = R.string.tab_favorites;
    public static final int tab_history = R.string.tab_history;

}
