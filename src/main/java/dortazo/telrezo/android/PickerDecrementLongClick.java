/*
 * Long-press listener that lowers the held picker's value by one; returning false leaves the press
 * unconsumed, so a click can still follow.
 */
package dortazo.telrezo.android;

import android.view.View;

final class PickerDecrementLongClick implements View.OnLongClickListener {
    private NumberPicker picker;

    PickerDecrementLongClick(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final boolean onLongClick(View v) {
        this.picker.changeValueBy(-1);
        return false;
    }
};
