package org.solvonex.recognizer.uitl;

import android.content.Context;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout row that a ListView in single or multiple choice mode can check.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    /**
     * The state that is merged in while the row is checked.
     */
    private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

    private boolean checked;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is refreshed only on a real change.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Adds state_checked so a selector background shows the checked row.
        final int[] state = super.onCreateDrawableState(extraSpace + 1);
        // The extra slot requested above is where mergeDrawableStates writes state_checked.
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
