package app.resources.ids;

import org.solvonex.hanzirecognizer.R;

/** String resource ids, aliases of R.string. */
public final class StringIds {

    public static final int export_error = R.string.export_error;
    public static final int favorites_exported = R.string.favorites_exported;

}
