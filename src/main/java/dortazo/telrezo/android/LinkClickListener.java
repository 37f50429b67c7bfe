/*
 * Click listener for the held service's notifyText that opens the update dialog, but only while
 * that text's links are clickable.
 */
package dortazo.telrezo.android;

import android.view.View;

final class LinkClickListener implements android.view.View.OnClickListener {
    private LatinIME ime;

    LinkClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public final void onClick(View v) {
        if (this.ime.notifyText.getLinksClickable()) {
            this.ime.openUpdateDialog();
        }
    }
};
