/*
 * Key-bound action that undoes the processor's last change, sends the resulting edit and refreshes
 * suggestions. It returns true so the trigger event is marked.
 */
package telrezo.ime;

import dortazo.Provider;

final class UndoAction implements Provider {
	private InputMethodController controller;

	UndoAction(InputMethodController controller) {
		this.controller = controller;
	}

	@Override
	public final Object provide() {
		this.controller.processor.Undo();
		this.controller.sendOutput();
		this.controller.refreshSuggestions();
		return true;
	}
}
