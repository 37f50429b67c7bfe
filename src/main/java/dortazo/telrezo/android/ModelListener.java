/*
 * On each event from the service's dispatcher, adds a new ResultListener to the candidate view's
 * selector, which routes selections to the adapter.
 */
package dortazo.telrezo.android;

import dortazo.Listener;

final class ModelListener implements Listener {
    final SuggestionViewAdapter owner;

    ModelListener(SuggestionViewAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(Object sender, Object arg) {
        owner.ime.candidateView.selector.addListener(new ResultListener(this));
    }
}
