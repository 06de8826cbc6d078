package org.solvonex.recognizer;

/** View and menu item ids, aliases of R.id; TEXT is the platform text1 of simple_list_item_1. */
public final class IdRes {

    /**
     * The id that simple_list_item_1 gives its only TextView.
     */
    public static final int TEXT = android.R.id.text1;

}
