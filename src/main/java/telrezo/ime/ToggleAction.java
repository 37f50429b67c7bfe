/*
 * Key-bound action that flips the controller's enabled flag through setEnabled, so listeners are
 * signalled and suggestions hidden on disable; it returns false.
 */
package telrezo.ime;

import dortazo.Provider;

final class ToggleAction implements Provider {
	private InputMethodController controller;
	private final Event event;

	ToggleAction(InputMethodController controller, Event event) {
		this.controller = controller;
		this.event = event;
	}

	@Override
	public final Object provide() {
		this.controller.setEnabled(!this.controller.enabled);
		Event e = this.event;
		if (this.controller.isEnabled()) {
			int state = KeyConstants.ON;
		} else {
			int state = KeyConstants.OFF;
		}
		return false;
	}
}
