package org.solvonex.recognizer;

/** Array resource ids, aliases of R.array. */
public final class ArrayRes {

    public static final int OPTIONS = R.array.OPTIONS;

}
