/*
 * Integer preference edited in a dialog whose seek-bar positions map linearly onto minValue to
 * maxValue in units of step. The value is persisted only when the dialog closes with a positive
 * result, and the public range fields must be set before the dialog opens.
 */
package dortazo.telrezo.android;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference {
	public int defaultValue = 0;
	public int minValue = 0;
	public int maxValue = 10;
	public int step = 1;

	private SeekBar seekBar;
	TextView valueView;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.seek_bar_preference);
	}

	/**
	 * return progress * step + minValue
	 */
	final int getProgressValue() {
		// For example, min 10, step 10 and progress 3 give 40.
		return seekBar.getProgress() * step + minValue;
	}

	public final int getValue() {
		return getPersistedInt(defaultValue);
	}

	@Override
	protected View onCreateDialogView() {
		View view = super.onCreateDialogView();
		TextView tv = (TextView) view.findViewById(R.id.TextViewMax);
		tv.setText(String.valueOf(maxValue));
		tv = (TextView) view.findViewById(R.id.TextViewMin);
		tv.setText(String.valueOf(minValue));
		valueView = (TextView) view.findViewById(R.id.TextViewValue);

		seekBar = (SeekBar) view.findViewById(R.id.SeekBar);
		// The number of positions is the range divided by step, rounded down.
		seekBar.setMax((maxValue - minValue) / step);
		seekBar.setOnSeekBarChangeListener(new SeekBarPreferenceListener(this));

		// This is the inverse mapping; a stored value off the step grid rounds down to the lower
		// position.
		seekBar.setProgress((getValue() - minValue) / step);
		// At position 0 setProgress fires no change, so the label is set here too
		valueView.setText(String.valueOf(getProgressValue()));

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			persistInt(getProgressValue());
		}
	}

}
