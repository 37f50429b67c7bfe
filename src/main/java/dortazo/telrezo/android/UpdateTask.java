/*
 * Timer task that calls LatinIME.expandPendingKeys with argument 0 on every run, on the timer's
 * own thread.
 */
package dortazo.telrezo.android;

import java.util.TimerTask;

final class UpdateTask extends TimerTask {
    private LatinIME ime;

    UpdateTask(LatinIME ime) {
        super();
        this.ime = ime;
    }

    @Override
    public final void run() {
        LatinIME.expandPendingKeys(this.ime, 0);
    }
};
