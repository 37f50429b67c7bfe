/*
 * Click listener that calls reset on the held NumberPicker at each click.
 */
package dortazo.telrezo.android;

import android.view.View;

final class PickerResetClick implements View.OnClickListener {
    private NumberPicker picker;

    PickerResetClick(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        this.picker.reset();
    }
};
