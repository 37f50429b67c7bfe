/*
 * Contract the input controller uses for suggestions: key and state events go in, filter strings
 * drive showSuggestions, and chosen expansions come out through getEvents.
 */
package telrezo.ime;

import dortazo.Dispatcher;

public interface SuggestionHandler {
	void handleKeyEvent(KeyStrokeEvent event);

	void handleStateEvent(SuggestionStateEvent event);

	void activate(boolean async);

	void showSuggestions(String[] filters);

	boolean isActive();

	void hideSuggestions();

	void setPaused(boolean paused);

	void saveUsedKeywords();

	Dispatcher getEvents();

	boolean isPaused();
}
