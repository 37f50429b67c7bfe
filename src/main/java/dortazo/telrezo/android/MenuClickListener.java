/*
 * Dialog click listener that dismisses the dialog, then runs the action at the chosen index:
 * settings, numeric keys, arrows, macro, theme dialog or code map.
 */
package dortazo.telrezo.android;

import android.content.DialogInterface;

final class MenuClickListener implements DialogInterface.OnClickListener {
    private LatinIME ime;

    MenuClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Indexes must follow the item order of the dialog this listener serves; any other index
        // only dismisses the dialog.
        switch (which) {
        case 0:
            LatinIME.openSettings(this.ime);
            break;
        case 1:
            this.ime.toggleNumericKeys();
            break;
        case 2:
            LatinIME.toggleArrows(this.ime);
            break;
        case 3:
            LatinIME.addMacro(this.ime);
            break;
        case 4:
            this.ime.showThemeDialog();
            break;
        case 5:
            // Flips the stored code map: a missing value or "Unicode" becomes "VIQR", and any
            // other stored value, such as "VIQR", becomes "Unicode".
            String prefCodeMap = this.ime.getString(R.string.code_map_key);
            String map = this.ime.prefs.getString(prefCodeMap, "Unicode");
            this.ime.prefs.edit().putString(prefCodeMap, "Unicode".equals(map) ? "VIQR" : "Unicode").commit();
            break;
        }
    }
};
