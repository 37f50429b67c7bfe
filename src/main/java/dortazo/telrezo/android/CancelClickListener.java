/*
 * Closes the macro-adding activity by calling finish on it whenever the bound view is clicked.
 */
package dortazo.telrezo.android;

import android.view.View;

/**
 * Dong man hinh them macro.
 */
final class CancelClickListener implements View.OnClickListener {

	private AddMacro macro;

	CancelClickListener(AddMacro macro) {
		this.macro = macro;
	}

	public final void onClick(View v) {
		macro.finish();
	}

}
