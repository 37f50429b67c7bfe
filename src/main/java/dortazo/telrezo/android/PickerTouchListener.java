/*
 * Touch listener that calls changeValueBy(0) on the held picker when a finger lifts.
 */
package dortazo.telrezo.android;

import android.view.MotionEvent;
import android.view.View;

final class PickerTouchListener implements View.OnTouchListener {
    private NumberPicker picker;

    PickerTouchListener(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.picker.changeValueBy(0);
        }

        // Returning false lets the view's own handlers still receive every touch event.
        return false;
    }
};
