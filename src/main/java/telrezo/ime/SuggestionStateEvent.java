/*
 * Toggle for suggestion state; every getter here returns 0.
 */
package telrezo.ime;

import dortazo.Toggle;

public final class SuggestionStateEvent extends Toggle {
	public final int getCount() {
		return 0;
	}

	public final int getSelectedIndex() {
		return 0;
	}

	public final int getPendingCount() {
		return 0;
	}
}
