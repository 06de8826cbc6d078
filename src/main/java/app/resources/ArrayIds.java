/*
 * Holds integer IDs for array resources as public static final fields. Twelve get their value at
 * declaration, while three are blank finals set in the static initializer.
 */
package app.resources;

/** The IDs of all array resources */
public final class ArrayIds {
  public static final int candidates_size_labels = 0x7f030000;
  public static final int candidates_size_values = 0x7f030001;
  public static final int delete_on_shake_labels = 0x7f030002;
  public static final int delete_on_shake_values = 0x7f030003;
  /**
   * Blank final assigned in the static block, so it is not a compile-time constant: callers read
   * it at run time and cannot use it as a switch case label.
   */
  public static final int dict_csv_headers;
  public static final int favorites_export_dialog_items = 0x7f030005;
  public static final int filter_types_favorites;
  public static final int hanzi_csv_headers;
  public static final int model_files = 0x7f030008;
  public static final int model_names = 0x7f030009;
  public static final int model_names_short = 0x7f03000a;
  public static final int pen_color_names = 0x7f03000b;
  public static final int pen_colors = 0x7f03000c;
  public static final int pen_size_names = 0x7f03000d;
  public static final int pen_sizes = 0x7f03000e;

  static {
    // Java requires each blank final to be assigned exactly once here, or the class does not
    // compile.
    dict_csv_headers = 0x7f030004;
    filter_types_favorites = 0x7f030006;
    hanzi_csv_headers = 0x7f030007;
  }
}
