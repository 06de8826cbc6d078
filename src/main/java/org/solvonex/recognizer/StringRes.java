package org.solvonex.recognizer;

/** String resource ids, aliases of R.string. */
public final class StringRes {

    /**
     * These only alias generated ids, so a removed string resource fails to compile here rather
     * than at its uses.
     */
    public static final int CANDIDATES_TITLE = R.string.CANDIDATES_TITLE;
    public static final int COPIED_TOAST = R.string.COPIED_TOAST;
    public static final int OPTIONS_TITLE = R.string.OPTIONS_TITLE;
    public static final int ad_unit_id = R.string.ad_unit_id;
    public static final int details_tip = R.string.details_tip;
    public static final int downloaded_resource = R.string.downloaded_resource;
    public static final int license_corrupted_message = R.string.license_corrupted_message;
    public static final int license_corrupted_title = R.string.license_corrupted_title;
    public static final int not_enough_space = R.string.not_enough_space;
    public static final int not_enough_space_message = R.string.not_enough_space_message;
    public static final int not_now = R.string.not_now;
    public static final int ok = R.string.ok;
    public static final int pick_color = R.string.pick_color;
    public static final int reset = R.string.reset;
    public static final int tip = R.string.tip;
    public static final int upgrade_dialog_message = R.string.upgrade_dialog_message;
    public static final int upgrade_dialog_title = R.string.upgrade_dialog_title;
    public static final int yes = R.string.yes;

}
