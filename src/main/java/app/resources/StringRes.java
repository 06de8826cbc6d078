package app.resources;

import org.solvonex.hanzirecognizer.R;

/** String resource ids, aliases of R.string. */
public final class StringRes {

    /**
     * The same ids as R.string. copied_to_clipboard has the same value in every alias class that
     * declares it.
     */
    public static final int copied_to_clipboard = R.string.copied_to_clipboard;
    public static final int details_for = R.string.details_for;
    public static final int feature_compound_search = R.string.feature_compound_search;
    public static final int results_for = R.string.results_for;

}
