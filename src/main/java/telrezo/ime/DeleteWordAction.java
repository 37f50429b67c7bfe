/*
 * Key-bound action that deletes the processor's current word and sends the resulting edit to the
 * sink. It returns true so KeyTriggerListener marks the trigger event.
 */
package telrezo.ime;

import dortazo.Provider;

final class DeleteWordAction implements Provider {
	private InputMethodController controller;

	DeleteWordAction(InputMethodController controller) {
		this.controller = controller;
	}

	@Override
	public final Object provide() {
		this.controller.processor.DeleteWord();
		this.controller.sendOutput();
		return true;
	}
}
