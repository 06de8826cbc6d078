package org.solvonex.recognizer;

/** Menu resource ids, aliases of R.menu; upper-case names alias lower-case files. */
public final class MenuRes {

    public static final int CHARACTER_DETAILS = R.menu.character_details;

}
