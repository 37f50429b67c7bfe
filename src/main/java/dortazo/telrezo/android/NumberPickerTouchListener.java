package dortazo.telrezo.android;

import android.view.MotionEvent;
import android.view.View;

/**
 * Handle touch events on number picker buttons.
 */
final class NumberPickerTouchListener implements View.OnTouchListener {

	/** The number picker. */
	private NumberPicker picker;

	/**
	 * Sets the number picker.
	 * 
	 * @param picker
	 *            the new picker
	 */
	NumberPickerTouchListener(final NumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent e) {
		// On release the direction goes back to 0, so the repeater stops stepping. Returning false
		// lets the button still handle the touch itself.
		if (e.getAction() == MotionEvent.ACTION_UP) {
	        NumberPicker.setDirection(this.picker, 0);
	    }
	    return false;
	}

}
