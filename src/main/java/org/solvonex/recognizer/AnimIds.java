package org.solvonex.recognizer;

/** Animation resource ids, aliases of R.anim. */
public final class AnimIds {

    /**
     * An alias only: it follows the id of R.anim.slide_up.
     */
    public static final int slide_up = R.anim.slide_up;

}
