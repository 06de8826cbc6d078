/*
 * Shows an integer preference as a slider in the preference row, with optional labels at both
 * ends. The seek bar always runs from 0 to 100. onBindView converts the stored value to a percent,
 * and onProgressChanged converts each user move back into the min to max range and persists it at
 * once. The XML default is clamped into that range before onSetInitialValue stores or restores it.
 */
package org.solvonex.recognizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Preference showing a slider for an integer value between min and max.
 */
public class SliderPreference 
		extends Preference implements SeekBar.OnSeekBarChangeListener {
	private String minText;
	private String maxText;
	private int min, max;
	private int value = 50;
	
	public SliderPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
		setWidgetLayoutResource(R.layout.slider_preference);
	}
		
	public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		// The bounds default to 0 and 100 when the attributes are absent. minText and maxText stay
		// null when unset, which onBindView checks before filling the labels.
		final TypedArray array = context
			.obtainStyledAttributes(
				attrs, 
				R.styleable.SliderPreference, 
				defStyle, 
				0);

		minText = array.getString(R.styleable.SliderPreference_minText);
		maxText = array.getString(R.styleable.SliderPreference_maxText);
		min = array.getInt(R.styleable.SliderPreference_min, 0);
		max = array.getInt(R.styleable.SliderPreference_max, 100);
		
		array.recycle();
		
		setWidgetLayoutResource(R.layout.slider_preference);
	}

	// This maps a value in current range to 0-100%
	private int valueToPercent(int v){
	    // Same scaling as in SeekBarPreference: values are taken as offsets from min; min equal
	    // to max divides by zero and gives infinity, cast to Integer.MAX_VALUE.
	    double percent = (v-min)*1.0f/(max-min);
	    percent *= 100;
	    return (int) percent;
	}

	// This maps 0-100% to values in current range
	public int percentToValue(int p){
	    // This truncates toward zero: min 0, max 10, 33% gives 3.3, which becomes 3.
	    double value = p/(float)100;
	    value *= (max-min);
	    return min + (int) value;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		if (minText != null) {
			TextView min = (TextView)view.findViewById(R.id.min);
			min.setText(minText);
		}
		
		if (maxText != null) {
			TextView max = (TextView)view.findViewById(R.id.max);
			max.setText(maxText);
		}

		SeekBar seek = (SeekBar)view.findViewById(R.id.slider);
	    seek.setMax(100);	
	    seek.setProgress(valueToPercent(value));
	    seek.setOnSeekBarChangeListener(this);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return clamp(a.getInt(index, 50), min, max);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
	    // Progress set by code, such as setProgress in onBindView, is ignored, so binding the view
	    // never rewrites the stored value.
	    if (!fromUser) {
	        return;
	    }
	    value = percentToValue(i);
	    persistInt(value);
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoreValue is false, the default is written out. Otherwise the stored int is
		// read, and the default is used only when nothing is stored.
		this.value = defaultValue != null ? (Integer) defaultValue : 50;
		if(!restoreValue) {
			persistInt(value);
		}else {
			this.value = getPersistedInt(this.value);
		}
	}
		
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	    // Not used
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	    // Not used
	}
	
	private static int clamp(int v, int min, int max) {
		// Reversed bounds are swapped first, so clamp(5, 10, 0) gives 5. clamp(150, 0, 100) gives
		// 100, and equal bounds always give min.
		if(min == max) return v == min ? v : min;
		
		if(min > max) {
			return clamp(v, max, min);
		}
		
		if(v < min) return min;
		
		return v > max ? max : v;
	}
}
