/*
 * The buttons and the field each get a listener object that holds this picker. value, min, max and
 * direction are package fields shared with those listeners and with the repeater. In the shown
 * code, value changes only through increment and decrement, and each rewrites the field so the
 * text and the value agree. changeValueBy stores the step in direction before it posts the
 * repeater to the main-looper handler, so the repeater works on the step just set.
 */
package dortazo.telrezo.android;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import dortazo.Listener;

/**
 * A number field between a minus and a plus button, with the value kept within [min, max]. A click
 * steps by one; holding a button repeats the step, faster each time, until release; a typed number
 * is clamped when the field loses focus.
 */
public class NumberPicker extends LinearLayout {

	/** The current value. */
	int value = 0;

	/** The lowest value. */
	int min = 0;

	/** The highest value. */
	int max = 100;

	/** Step of the repeater: 1 up, -1 down, 0 stopped. */
	int direction = 0;

	/** Runs the repeater on the ui thread. */
	final Handler handler;

	/** Repeats the step while a button is held. */
	final NumberPickerRepeater repeater = new NumberPickerRepeater(this, (byte) 0);

	/** Delay in ms before the second step of a hold. */
	long initialDelay = 300;

	/** Delay in ms before the next repeated step. */
	long currentDelay = initialDelay;

	/** Each repeated step shortens the delay by this many ms. */
	long accelerationStep = 20;

	/** Told of a typed value, or null. */
	Listener listener;

	/** The number field. */
	private EditText text;

	public NumberPicker(final Context context) {
		// Delegates with no attributes.
		this(context, null);
	}

	public NumberPicker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The handler is bound to the main looper, so posted steps run on the ui thread whichever
		// thread builds the picker.
		handler = new Handler(context.getMainLooper());
		setOrientation(HORIZONTAL);

		Button minus = new Button(context);
		minus.setText("-");
		minus.setOnClickListener(new PickerResetClick(this));
		minus.setOnLongClickListener(new PickerDecrementLongClick(this));
		minus.setOnTouchListener(new PickerTouchListener(this));

		text = new EditText(context);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The field starts at the default value 0, before the focus listener is attached.
		text.setText(String.valueOf(value));
		text.setOnFocusChangeListener(new NumberPickerFocusListener(this));

		Button plus = new Button(context);
		plus.setText("+");
		plus.setOnClickListener(new PickerAdvanceClick(this));
		plus.setOnLongClickListener(new PickerIncrementLongClick(this));
		plus.setOnTouchListener(new NumberPickerTouchListener(this));

		addView(minus);
		addView(text);
		addView(plus);
	}

	final Listener getListener() {
		return listener;
	}

	static void setDirection(final NumberPicker picker, final int direction) {
		picker.direction = direction;
	}

	/**
	 * One step up, unless the value is max.
	 */
	final void increment() {
		// The text is rewritten only on a real change. Example: with the default max 100 and value
		// 100, the call does nothing and the field keeps its text.
		if (value < max) {
			value++;
			text.setText(String.valueOf(value));
		}
	}

	/**
	 * One step down, unless the value is min.
	 */
	final void decrement() {
		// Example: with min 0 and value 0, nothing happens. With value 5, value becomes 4 and the
		// field shows "4".
		if (value > min) {
			value--;
			text.setText(String.valueOf(value));
		}
	}

	/**
	 * Click on the plus button: one step up.
	 */
	final void advance() {
		increment();
	}

	/**
	 * Click on the minus button: one step down.
	 */
	final void reset() {
		decrement();
	}

	/**
	 * Holding a button (delta 1 or -1) steps at once and keeps stepping; 0 (release) stops it.
	 */
	final void changeValueBy(final int delta) {
		// direction is stored first, so a repeater that is already running sees the new step. With
		// delta 0 nothing is posted, and the stored 0 is left as the stopped state.
		setDirection(this, delta);
		if (delta != 0) {
			// The repeater is posted rather than called directly, so it runs on the handler's
			// looper.
			handler.post(repeater);
		}
	}
}
