package app.resources.generated;

import org.solvonex.hanzirecognizer.R;

/** String resource ids, aliases of R.string. */
public final class StringRes {

    /**
     * premimum_product_id also appears in StringIdRes, and both resolve to the same R.string id.
     */
    public static final int direct_search_tip = R.string.direct_search_tip;
    public static final int download_resources_message = R.string.download_resources_message;
    /**
     * The plain and _gb download messages are distinct resource ids, and callers choose between
     * them.
     */
    public static final int download_resources_message_gb = R.string.download_resources_message_gb;
    public static final int hr_resource_install = R.string.hr_resource_install;
    public static final int no_ext_storage_title = R.string.no_ext_storage_title;
    public static final int no_writable_ext_storage_message = R.string.no_writable_ext_storage_message;
    public static final int premimum_product_id = R.string.premimum_product_id;
    public static final int sd_file_create_failed = R.string.sd_file_create_failed;
    public static final int searching = R.string.searching;
    public static final int simplified_chinese_support = R.string.simplified_chinese_support;
    public static final int starting_download = R.string.starting_download;
    public static final int traditional_chinese_support = R.string.traditional_chinese_support;

}
