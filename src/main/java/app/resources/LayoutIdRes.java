package app.resources;

/**
 * Holds one int id per menu name. They run consecutively from 2131558400 in name order, so this
 * range does not overlap the view ids in ViewIdRes.
 */
public final class LayoutIdRes {

    /**
     * These three have no initializer and are set in the static block to 2131558400 through
     * 2131558402. Because of that they cannot appear as switch case labels.
     */
    public static final int candidates_context;
    public static final int dict_entry_detail;
    public static final int dict_result_context;
    /**
     * This is the first field with an initializer, and it continues the run at 2131558403, right
     * after dict_result_context.
     */
    public static final int entry_detail = 2131558403;
    public static final int history_favorites = 2131558404;
    public static final int history_favorites_context = 2131558405;
    public static final int main = 2131558406;
    public static final int quiz_results_context = 2131558407;

    static {
        // Each blank final above must be assigned exactly once. The values keep the name-sorted
        // run unbroken, with no gaps and no duplicates.
        candidates_context = 2131558400;
        dict_entry_detail = 2131558401;
        dict_result_context = 2131558402;
    }
}
