package org.solvonex.recognizer;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Dialog for a SeekBarPreference with a message, a large value label and a 0–100 bar. Bar
 * positions are turned into preference values by percentToValue. newInstance stores the arguments.
 * onCreateDialogView reads them and builds the views, and onBindDialogView then loads the current
 * setting. Bar moves update the label and notify the preference's change listener. A positive
 * close saves the value.
 */
public class SeekBarPreferenceDialog extends PreferenceDialogFragmentCompat
        implements SeekBar.OnSeekBarChangeListener {
    private TextView messageView;
    private TextView valueView;
    private SeekBar seekBar;
    private String dialogMessage;
    private String suffix;

    /**
     * ARG_KEY lets the base class find the preference; the other two arguments are read back in
     * onCreateDialogView.
     */
    public static SeekBarPreferenceDialog newInstance(String key, String dialogMessage, String suffix) {
        final SeekBarPreferenceDialog fragment = new SeekBarPreferenceDialog();
        final Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        bundle.putString("dialogMessage", dialogMessage);
        bundle.putString("suffix", suffix);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * For example, 42 with suffix "ms" shows "42 ms"; with a null suffix it shows just "42".
     */
    private void updateValueText(int i) {
        String text = String.valueOf(i);
        if (suffix != null) {
            text += ' ' + suffix;
        }
        valueView.setText(text);
    }

    /**
     * Runs after onCreateDialogView, so seekBar exists. The max of 100 makes progress a
     * percentage. The label shows getValue, not the percent. If the preference is not a
     * SeekBarPreference, the bar stays at 0 and the label stays blank.
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        seekBar.setMax(100);
        final DialogPreference pref = getPreference();
        if (pref instanceof SeekBarPreference) {
            final SeekBarPreference prefs = ((SeekBarPreference) pref);
            seekBar.setProgress(prefs.getPercent());
            updateValueText(prefs.getValue());
        }
    }

    /**
     * The arguments are read here because this runs before onBindDialogView, which needs suffix.
     */
    @Override
    protected View onCreateDialogView(Context context) {
        final LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(6, 6, 6, 6);

        dialogMessage = getArguments().getString("dialogMessage");
        suffix = getArguments().getString("suffix");

        messageView = new TextView(context);
        if (dialogMessage != null) {
            messageView.setText(dialogMessage);
        }
        container.addView(messageView);

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(26f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(valueView, params);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        container.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return container;
    }

    /**
     * A negative result saves nothing. A positive one saves only if the change listener accepts
     * the converted value.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            final DialogPreference pref = getPreference();
            if (pref instanceof SeekBarPreference) {
                final SeekBarPreference prefs = ((SeekBarPreference) pref);
                final int value = prefs.percentToValue(seekBar.getProgress());
                if (prefs.callChangeListener(value)) {
                    prefs.setValue(value);
                }
            }
        }
    }

    /**
     * The label changes only on user moves, so the programmatic setProgress in onBindDialogView
     * keeps the text set from getValue. The change listener is notified on every move, but its
     * answer is ignored here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final DialogPreference pref = getPreference();
        if (pref instanceof SeekBarPreference) {
            final SeekBarPreference prefs = ((SeekBarPreference) pref);
            final int value = prefs.percentToValue(progress);
            if (fromUser) {
                updateValueText(value);
            }
            prefs.callChangeListener(value);
        }
    }

    /**
     * Required by the listener interface; touch start and stop need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
