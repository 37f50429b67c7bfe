package dortazo.telrezo.android;

import android.widget.SeekBar;

/**
 * Listens for slider change events and update linked preferences.
 */
final class SeekBarPreferenceListener
		implements SeekBar.OnSeekBarChangeListener {

	/** The seek bar preference. */
	private SeekBarPreference preference;

	/**
	 * Sets the seek bar preference.
	 * 
	 * @param preference
	 *            the new seek bar preference
	 */
	SeekBarPreferenceListener(final SeekBarPreference preference) {
		this.preference = preference;
	}

	/**
	 * The label shows getProgressValue() rather than the raw progress, and it updates on both user
	 * and programmatic changes.
	 */
	@Override
	public final void onProgressChanged(final SeekBar seekBar,
			final int progress, final boolean fromUser) {
		//show the current value
		preference.valueView.setText(String.valueOf(
				preference.getProgressValue()));
	}

	/**
	 * Starting and stopping a drag need no action.
	 */
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// no listener needed
	}

}
