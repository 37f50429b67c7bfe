/*
 * Key-bound action that discards the current word and shown suggestions, then returns false so the
 * trigger event stays unmarked.
 */
package telrezo.ime;

import dortazo.Provider;

final class ClearAction implements Provider {
	private InputMethodController controller;

	ClearAction(InputMethodController controller) {
		this.controller = controller;
	}

	@Override
	public final Object provide() {
		this.controller.resetInput();
		return false;
	}
}
