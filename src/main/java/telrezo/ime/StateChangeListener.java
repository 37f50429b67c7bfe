/*
 * Passes each state event to the suggestion handler first, which may mark it enabled, then
 * discards the current word if the event is still not enabled.
 */
package telrezo.ime;

import dortazo.Listener;

final class StateChangeListener implements Listener {
	private InputMethodController controller;

	StateChangeListener(InputMethodController controller) {
		this.controller = controller;
	}

	@Override
	public final void handle(Object sender, Object arg) {
		SuggestionStateEvent e = (SuggestionStateEvent) arg;
		if (this.controller.suggestions != null)
			this.controller.suggestions.handleStateEvent(e);
		if (!e.getEnabled())
			this.controller.resetInput();
	}
}
