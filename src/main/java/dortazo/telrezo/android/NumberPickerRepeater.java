package dortazo.telrezo.android;

/**
 * Class handle repeat click for number picker button.
 */
final class NumberPickerRepeater implements Runnable {

	/**
	 * Sets the number picker.
	 * 
	 * @param picker
	 *            the new picker
	 */
	private NumberPickerRepeater(final NumberPicker picker) {
		this.picker = picker;
	}

	/**
	 * Instantiates a new number picker repeater.
	 * 
	 * @param picker
	 *            the picker
	 * @param dummy
	 *            the dummy
	 */
	NumberPickerRepeater(final NumberPicker picker, final byte dummy) {
		this(picker);
	}

	/** The number picker. */
	private NumberPicker picker;

	@Override
	public final void run() {
		// Each run steps once, then reposts itself while direction is nonzero.
		if (this.picker.direction > 0) {
			this.picker.increment();
		} else if (this.picker.direction < 0) {
			this.picker.decrement();
		}
		if (this.picker.direction != 0) {
			// The current delay is used for this post before it is lowered. Each repost shortens
			// it by accelerationStep, down to a floor of 40 ms.
			this.picker.handler.postDelayed(this.picker.repeater,
					this.picker.currentDelay);
			this.picker.currentDelay -= this.picker.accelerationStep;
			//prevent lowering delay too much
			this.picker.currentDelay = this.picker.currentDelay < 40
				? 40 : this.picker.currentDelay;
		} else {
			// Once stopped, the delay resets so the next press starts slow again.
			this.picker.currentDelay = this.picker.initialDelay;
		}
	}
}
