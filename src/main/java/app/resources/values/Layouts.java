package app.resources.values;

import org.solvonex.hanzirecognizer.R;

/** Layout resource ids, aliases of R.layout. */
public final class Layouts {

    /**
     * This is an alias of R.layout. Resource ids can change on every rebuild, so the value should
     * never be persisted.
     */
    public static final int hanzi_entry_details_fragment = R.layout.hanzi_entry_details_fragment;

}
