package org.solvonex.recognizer;

/** Drawable resource ids, aliases of R.drawable. */
public final class Drawables {

    /**
     * An alias only: it follows the id of R.drawable.ic_action_home.
     */
    public static final int ic_action_home = R.drawable.ic_action_home;

}
