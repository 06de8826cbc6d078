package app.resources.values;

import org.solvonex.hanzirecognizer.R;

/** String resource ids, aliases of R.string. */
public final class Strings {

    /**
     * copied_to_clipboard here is the same resource id as in StringIds, StringRes and StringIdRes.
     */
    public static final int char_lookup_error = R.string.char_lookup_error;
    public static final int copied_to_clipboard = R.string.copied_to_clipboard;
    public static final int details_for = R.string.details_for;
    public static final int hanzi_not_found = R.string.hanzi_not_found;
    public static final int none = R.string.none;

}
