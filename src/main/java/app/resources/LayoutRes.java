package app.resources;

import org.solvonex.hanzirecognizer.R;

/** Layout resource ids, aliases of R.layout. */
public final class LayoutRes {

    /**
     * These mirror R.layout, so renaming or removing a layout resource means changing this class
     * too, or it stops compiling.
     */
    public static final int candidates = R.layout.candidates;
    public static final int dictionary_entry_details = R.layout.dictionary_entry_details;
    public static final int dictionary_entry_details_fragment = R.layout.dictionary_entry_details_fragment;
    public static final int dictionary_item = R.layout.dictionary_item;
    public static final int dictionary_results = R.layout.dictionary_results;
    public static final int search_results = R.layout.search_results;
    public static final int translation_item = R.layout.translation_item;

}
