/*
 * Forwards each selection event from the candidate selector to the adapter's dispatcher, with the
 * adapter as sender.
 */
package dortazo.telrezo.android;

import telrezo.ime.SelectionEvent;
import dortazo.Listener;

final class ResultListener implements Listener {
    private ModelListener owner;

    ResultListener(ModelListener owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(Object sender, Object arg) {
        // Throws ClassCastException if the argument is not a SelectionEvent.
        SelectionEvent e = (SelectionEvent) arg;
        this.owner.owner.model.dispatch(this.owner.owner, e);
    }
}
