/*
 * Display of suggestion keywords with a selection cursor, visibility, readiness, expand and
 * collapse, and a dispatcher for picks.
 */
package telrezo.ime;

import dortazo.Dispatcher;

public interface SuggestionView {
	Dispatcher getEvents();

	void showSuggestions(String[] suggestions);

	boolean isVisible();

	void hide();

	boolean isReady();

	int getSelectedIndex();

	int getCount();

	void selectPrevious();

	void selectNext();

	void expand();

	void collapse();
}
