/*
 * Forwards a view's SelectionEvent to SuggestionController, which turns the index into a
 * KeywordExpansion for the input controller.
 */
package telrezo.ime;

import dortazo.Listener;

final class SelectionListener implements Listener {
	private SuggestionController controller;

	SelectionListener(SuggestionController controller) {
		this.controller = controller;
	}

	@Override
	public final void handle(Object sender, Object arg) {
		SelectionEvent e = (SelectionEvent) arg;
		this.controller.selectSuggestion(e.getIndex());
	}
}
