package app.resources.generated;

import org.solvonex.hanzirecognizer.R;

/** String resource ids, aliases of R.string. */
public final class StringIdRes {

    public static final int appended_to_clipboard = R.string.appended_to_clipboard;
    public static final int candidates = R.string.candidates;
    public static final int char_lookup_error = R.string.char_lookup_error;
    public static final int copied_to_clipboard = R.string.copied_to_clipboard;
    /**
     * This name is spelled as in R.string, so renaming it means renaming the string resource too.
     */
    public static final int premimum_product_id = R.string.premimum_product_id;

}
