package app.resources.generated;

import org.solvonex.hanzirecognizer.R;

/** Menu resource ids, aliases of R.menu. */
public final class MenuRes {

    /**
     * An alias only: it follows R.menu.candidates_context whenever resources are regenerated.
     */
    public static final int candidates_context = R.menu.candidates_context;

}
