package org.solvonex.recognizer;

/** Layout resource ids, aliases of R.layout; upper-case names alias lower-case files. */
public final class LayoutRes {

    /**
     * These only alias generated ids, so a renamed layout file fails to compile here.
     */
    public static final int FAVORITES_LIST = R.layout.favorites_list;
    public static final int HISTORY_LIST = R.layout.history_list;
    public static final int CANDIDATES_LIST = R.layout.candidates_list;
    /**
     * The platform one-line layout; its TextView id is IdRes.TEXT.
     */
    public static final int SIMPLE_LIST_ITEM = android.R.layout.simple_list_item_1;
    public static final int about = R.layout.about;
    public static final int candidates_fragment = R.layout.candidates_fragment;
    public static final int candidates_item = R.layout.candidates_item;
    public static final int candidates_item_large = R.layout.candidates_item_large;
    public static final int candidates_item_small = R.layout.candidates_item_small;
    public static final int draw = R.layout.draw;
    public static final int draw_on_stroke = R.layout.draw_on_stroke;
    public static final int favorites_item = R.layout.favorites_item;
    public static final int quiz_item = R.layout.quiz_item;
    public static final int quiz_question_details = R.layout.quiz_question_details;
    public static final int quiz_results = R.layout.quiz_results;
    public static final int quiz_results_list_fragment = R.layout.quiz_results_list_fragment;
    public static final int redeem_license = R.layout.redeem_license;
    public static final int text_list_item = R.layout.text_list_item;
    public static final int translation_item = R.layout.translation_item;
    public static final int upgrade = R.layout.upgrade;

}
