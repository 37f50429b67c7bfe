/*
 * Applies the theme picked in a dialog: a new choice is saved under "Theme" and the keyboard view
 * gets rebuilt key drawables; the dialog is dismissed either way.
 */
package dortazo.telrezo.android;

import android.content.DialogInterface;

final class ThemeClickListener implements DialogInterface.OnClickListener {
    private LatinIME ime;
    private final int theme;

    ThemeClickListener(LatinIME ime, int theme) {
        this.ime = ime;
        this.theme = theme;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // theme holds the index passed at construction; picking that same index writes nothing.
        if (this.theme != which) {
            this.ime.prefs.edit().putInt("Theme", which).commit();
            this.ime.keyboardView.setKeyDrawables(this.ime.buildTheme());
        }

        dialog.dismiss();
    }
};
