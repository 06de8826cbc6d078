package app.resources.generated;

import org.solvonex.hanzirecognizer.R;

/** Layout resource ids, aliases of R.layout. */
public final class LayoutRes {

    /**
     * This class is separate from app.resources.LayoutRes, and the import decides which one a
     * caller uses.
     */
    public static final int download_resources = R.layout.download_resources;
    public static final int hanzi_entry_details = R.layout.hanzi_entry_details;
    public static final int text_list_item = R.layout.text_list_item;

}
