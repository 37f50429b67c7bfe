/*
 * Click listener that calls advance on the held NumberPicker at each click.
 */
package dortazo.telrezo.android;

import android.view.View;

final class PickerAdvanceClick implements View.OnClickListener {
    private NumberPicker picker;

    PickerAdvanceClick(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        this.picker.advance();
    }
};
