package org.solvonex.recognizer;

/** Array resource ids. */
public final class ArrayIds {

    public static final int candidates_size_labels = 2130903040;

    public static final int candidates_size_values = 2130903041;

    public static final int delete_on_shake_labels = 2130903042;

    public static final int delete_on_shake_values = 2130903043;

    /** Dialog items for exporting favorites. */
    public static final int favorites_export_dialog_items = 2130903045;

    /** List of model files. */
    public static final int model_files = 2130903048;

    /** List of shortened model names. */
    public static final int model_names_short = 2130903050;

    public static final int pen_color_names = 2130903051;

    public static final int pen_colors = 2130903052;

    public static final int pen_size_names = 2130903053;

    public static final int pen_sizes = 2130903054;

}
