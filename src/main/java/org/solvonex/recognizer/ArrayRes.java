package org.solvonex.recognizer;

/** Array resource ids, aliases of R.array. */
public final class ArrayRes {

    public static final int OPTIONS = R.array.favorites_export_dialog_items;

}
