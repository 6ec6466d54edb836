/*
 * Lets the user pick an int in a dialog. The constructor reads the range from XML attributes, and
 * onSetInitialValue loads the stored value or seeds it. onBindDialogView maps the value onto a
 * zero-based seek bar, and onDialogClosed maps the bar back and persists the result when it is
 * confirmed. The bar works in offsets from minValue, because its progress starts at zero.
 */
package org.galrirel.osman.tools.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.galrirel.osman.R;

/**
 * Stores an int picked on a slider between the minValue and maxValue attributes.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final int minValue;
	private final int maxValue;
	private int value;
	private SeekBar seekBar;
	private TextView currentValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.org_galrirel_osman);
		// Without these attributes the range is 0 to 100.
		minValue = a.getInt(R.styleable.org_galrirel_osman_minValue, 0);
		maxValue = a.getInt(R.styleable.org_galrirel_osman_maxValue, 100);
		a.recycle();
		setDialogLayoutResource(R.layout.dialog_slider);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, minValue);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		value = restorePersistedValue ? getPersistedInt(minValue) : (Integer) defaultValue;
		// When nothing is restored, the XML default is stored at once, so later reads find a
		// persisted value.
		if (!restorePersistedValue) persistInt(value);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		((TextView) view.findViewById(R.id.min_value)).setText(String.valueOf(minValue));
		((TextView) view.findViewById(R.id.max_value)).setText(String.valueOf(maxValue));
		currentValue = (TextView) view.findViewById(R.id.current_value);
		currentValue.setText(String.valueOf(value));
		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// With minValue 10 and maxValue 50 the bar runs from 0 to 40, and a value of 25 sits at
		// progress 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		currentValue.setText(String.valueOf(progress + minValue));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// The bar is read even on cancel, but only a positive close that the change listener
		// accepts updates value and storage.
		int chosen = seekBar.getProgress() + minValue;
		if (positiveResult && callChangeListener(chosen)) {
			value = chosen;
			persistInt(chosen);
		}
	}
}
