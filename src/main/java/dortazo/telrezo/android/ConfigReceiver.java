/*
 * Relays every broadcast it receives to the held input method, which then refreshes its ringer
 * mode.
 */
package dortazo.telrezo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConfigReceiver extends BroadcastReceiver {
    private LatinIME ime;

    ConfigReceiver(LatinIME ime) {
        super();
        this.ime = ime;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent and its contents are ignored.
        this.ime.updateRingerMode();
    }
};
