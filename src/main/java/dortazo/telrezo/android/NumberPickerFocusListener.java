package dortazo.telrezo.android;

import android.view.View;
import android.widget.EditText;

/**
 * Handle focus events in number picker edit text.
 */
final class NumberPickerFocusListener implements View.OnFocusChangeListener {

	/** The number picker. */
	private NumberPicker picker;

	/**
	 * Sets the number picker .
	 * 
	 * @param picker
	 *            the new picker
	 */
	NumberPickerFocusListener(final NumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
            //when focused, select all numbers
            ((EditText) v).selectAll();
        } else {
            // when focus lost....
            // save current value to restore it on invalid input
            int current = this.picker.value;

			try {
				// The parsed number is clamped to [min, max] and written back, so the field shows
				// the clamped value.
				this.picker.value = Integer.parseInt(
						((EditText) v).getText().toString());

				// validity check.
				if(this.picker.value > this.picker.max) {
					this.picker.value = this.picker.max;
				} else if (this.picker.value < this.picker.min) {
					this.picker.value = this.picker.min;
				}
				((EditText) v).setText(String.valueOf(this.picker.value));

				if (this.picker.getListener() != null) {
					this.picker.getListener().handle(this.picker, this.picker.value);
				}

			} catch (NumberFormatException e) {
				// invalid input, restore previous value
				this.picker.value = current;
				((EditText) v).setText(String.valueOf(current));
			}
        }
	}

}
