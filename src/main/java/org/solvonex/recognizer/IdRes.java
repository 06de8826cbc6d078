package org.solvonex.recognizer;

/** View and menu item ids, aliases of R.id; TEXT is the platform text1 of simple_list_item_1. */
public final class IdRes {

    public static final int ACTION_PRIMARY = R.id.action_primary;
    public static final int ACTION_SHARE = R.id.action_share;
    public static final int ROW_TEXT = R.id.row_text;
    public static final int TEXT = android.R.id.text1;

}
