/*
 * Adapts the service's candidate view to SuggestionView. Suggestions go to the view, visibility is
 * read from it, and hiding is posted as handler message 3. The constructor registers a
 * ModelListener on the service's dispatcher, which routes selections back into this adapter's own
 * dispatcher returned by getEvents. isReady, getCount, selection moves, expand and collapse throw
 * UnsupportedOperationException.
 */
package dortazo.telrezo.android;

import android.util.Log;
import android.view.View;
import telrezo.ime.SuggestionView;
import dortazo.Dispatcher;

final class SuggestionViewAdapter implements SuggestionView {
    final LatinIME ime;
    final Dispatcher model;

    public SuggestionViewAdapter(LatinIME ime) {
        this.ime = ime;
        this.model = new Dispatcher();
        ime.dispatcher.addListener(new ModelListener(this));
    }

    @Override
    public final Dispatcher getEvents() {
        return this.model;
    }

    @Override
    public final void showSuggestions(String[] suggestions) {
        Log.i("SuggestionViewModel", "SetItems");

        // Suggestions are dropped while no candidate view exists.
        if (this.ime.candidateView != null) {
            this.ime.candidateView.setCandidates(suggestions);
        }
    }

    @Override
    public final boolean isVisible() {
        return (this.ime.candidateView != null && this.ime.candidateView.getVisibility() == View.VISIBLE);
    }

    @Override
    public final void hide() {
        // Ask the handler to hide the candidates.
        this.ime.handler.removeMessages(3);
        // Removing pending 3 messages first merges repeated hide requests into one queued message.
        this.ime.handler.sendMessage(this.ime.handler.obtainMessage(3));
    }

    @Override
    public final boolean isReady() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getSelectedIndex() {
        // Needs candidateView to be non-null, since no check is made here.
        return this.ime.candidateView.getPressedIndex();
    }

    @Override
    public final int getCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void selectPrevious() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void selectNext() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void expand() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void collapse() {
        throw new UnsupportedOperationException();
    }
}
