/*
 * Stores an integer preference that is edited through a dialog and bounded by a minimum and
 * maximum taken from XML attributes. The constructor loads the bounds, default, message and label.
 * onSetInitialValue then loads the persisted value, and getPercent and percentToValue convert
 * between that value and a 0-100 scale.
 */
package org.solvonex.recognizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * Dialog preference holding an integer value between a minimum and a maximum.
 */
public class SeekBarPreference extends DialogPreference {

    private int minValue = 0;
    private int maxValue = 100;

    private int value = 50;
    private int defaultValue = 50;

    private String dialogMessage;
    private String label;

    public SeekBarPreference(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Attributes that are not set fall back to 0, 100 and a default of 50. The value starts at
        // the default until onSetInitialValue replaces it.
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        dialogMessage = a.getString(R.styleable.SeekBarPreference_android_dialogMessage);
        defaultValue = a.getInteger(R.styleable.SeekBarPreference_android_defaultValue, 50);
        value = defaultValue;
        label = a.getString(R.styleable.SeekBarPreference_text);

        minValue = a.getInt(R.styleable.SeekBarPreference_minValue,0);
        maxValue = a.getInt(R.styleable.SeekBarPreference_maxValue,100);

        a.recycle();
    }

    /**
     * The percent is (value-min)/(max-min); e.g. min 10, max 110, value 60 gives 50%.
     */
    private int valueToPercent(int value){
        // The endpoints return before dividing, so equal bounds with the value at min yield 0 with
        // no zero division. In between, the result truncates: min 0, max 3, value 1 gives 33.
        if(value==minValue)
            return 0;
        else if(value==maxValue)
            return 100;
        else {
            double percent = (value-minValue)/(double)(maxValue-minValue);
            return (int) (percent*100);
        }
    }

    /**
     * The inverse: with min 10, max 110, 50% gives 60.
     */
    int percentToValue(int percent){
        if(percent==0)
            return minValue;
        else if(percent==100)
            return maxValue;
        else {
            // This also truncates: min 0, max 7, 50% gives 3.5, which becomes 3.
            double value = percent/(float)100;
            return minValue + (int) (value*(maxValue-minValue));
        }
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, defaultValue);
    }

    @Override
    protected void onSetInitialValue(Object restoreValue) {
        // A null default falls back to the constructor's value. A stored int takes precedence over
        // it, and setValue writes the result back.
        int i = restoreValue != null ? (Integer) restoreValue : value;
        setValue(getPersistedInt(i));
    }

    public void setValue(int newValue) {
        value = newValue;
        persistInt(value);
    }

    @Override
    public String getDialogMessage() {
        return dialogMessage;
    }

    public int getPercent() {
        return valueToPercent(value);
    }
}
