/*
 * Runs keyboard work on the handler's own thread: message 0 refreshes the toggle key and candidate
 * view, and message 1 re-reads the shift state from the current editor.
 */
package dortazo.telrezo.android;

import android.os.Handler;
import android.os.Message;

final class LatinIMEHandler extends Handler {
    private LatinIME ime;

    LatinIMEHandler(LatinIME ime) {
        super();
        this.ime = ime;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // Other message codes are ignored.
        case 0: // update the keyboard
            // Skipped until the keyboard view exists.
            if (this.ime.keyboardView != null) {
                this.ime.updateToggleKey();
                this.ime.updateCandidatesViewShown();
            }
            break;
        case 1: // update the shift state
            this.ime.updateShiftFromEditor(this.ime.getCurrentInputEditorInfo());
            break;
        }
    }
}
