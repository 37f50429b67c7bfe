/*
 * Applies a chosen suggestion by taking the KeywordExpansion dispatched by the suggestion handler
 * and having the processor swap the abbreviation for the expansion. It then sends that edit to the
 * sink and refreshes suggestions.
 */
package telrezo.ime;

import dortazo.Listener;

final class ExpandListener implements Listener {
	private InputMethodController controller;

	ExpandListener(InputMethodController controller) {
		this.controller = controller;
	}

	@Override
	public final void handle(Object sender, Object arg) {
		KeywordExpansion e = (KeywordExpansion) arg;
		this.controller.processor.Expand(e.getAbbreviation(), e.getExpansion());
		this.controller.sendOutput();
		this.controller.refreshSuggestions();
	}
}
