/*
 * Carries the index of the suggestion the view reports as chosen.
 */
package telrezo.ime;

import dortazo.Sentinel;

public final class SelectionEvent extends Sentinel {
	private int index;

	public SelectionEvent(int index) {
		this.index = index;
	}

	public final int getIndex() {
		return this.index;
	}
}
