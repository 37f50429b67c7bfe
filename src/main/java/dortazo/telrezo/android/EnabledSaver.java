/*
 * Listener that saves the engine's enabled flag to preferences, except while input is starting,
 * then asks the service's handler for a keyboard refresh.
 */
package dortazo.telrezo.android;

import android.content.SharedPreferences;
import dortazo.Listener;

final class EnabledSaver implements Listener {
    private LatinIME ime;

    EnabledSaver(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public final void handle(Object sender, Object arg) {
        // While input is starting, nothing is written under "IsEnabled".
        if (!this.ime.isStartingInput) {
            SharedPreferences.Editor editor = this.ime.prefs.edit();
            editor.putBoolean("IsEnabled", this.ime.engine.isEnabled());
            editor.commit();
        }

        // Ask the handler to update the keyboard.
        this.ime.handler.removeMessages(0);
        // Removing pending 0 messages first merges a burst of events into one keyboard update.
        this.ime.handler.sendMessage(this.ime.handler.obtainMessage(0));
    }
}
