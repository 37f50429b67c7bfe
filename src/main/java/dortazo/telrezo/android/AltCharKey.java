package dortazo.telrezo.android;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * Key used for every key of VietnameseKeyboard; it adds toggle behaviour, hit-area offsets for
 * some keys and an optional alternate character.
 */
public final class AltCharKey extends Keyboard.Key {

    /** Determines if a tapped key should be kept tapped. */
    private boolean toggleMode = false;

    /** Determines if this key is able to be released or not. */
    public boolean releasable = true;

    /** The character to use when the key is in alternate char mode. */
    public char altChar;

    /** Constructor for the custom Key class used with our keyboards.
     * See {@link android.inputmethodservice.Keyboard.Key} for more information.*/
    public AltCharKey(Resources res, Keyboard.Row row, int x, int y, XmlResourceParser parser) {
        super(res, row, x, y, parser);

        // If there are no popup characters, don't show a popup.
        if (this.popupCharacters != null && this.popupCharacters.length() == 0) {
            // An empty popupCharacters string disables the popup; null is left alone.
            this.popupResId = 0;
        }

        // Get the alternative character from the custom attribute named "altChar".
        String val = parser.getAttributeValue(null, "altChar");

        // Only the first character of the attribute is kept; without the attribute altChar stays
        // '\0'.
        if (val != null) {
            this.altChar = val.charAt(0);
        }
    }

    /** Turns on toggle mode for this key.*/
    public final void enableToggleMode() {
        this.toggleMode = true;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isInside(int x, int y) {
        // Moving the touch point moves the hit area the other way: shift's area shifts left by
        // width/6, delete's right, both down by height/10, and the space bar's up by
        // spacebarCorrection px.
        switch (this.codes[0]) {
            case Keyboard.KEYCODE_SHIFT:
            case Keyboard.KEYCODE_DELETE:

                // Ah, the land of magic numbers...
                y -= (this.height / 10);

                switch (this.codes[0]) {
                    case Keyboard.KEYCODE_SHIFT:
                        x += (this.width / 6);
                        break;
                    case Keyboard.KEYCODE_DELETE:
                        x -= (this.width / 6);
                        break;
                }
                break;
            case ' ':
                y += VietnameseKeyboard.spacebarCorrection;
                break;
        }
        return super.isInside(x, y);
    }

    /** {@inheritDoc} */
    @Override
    public final void onReleased(boolean inside) {
        if (!this.toggleMode) {
            super.onReleased(inside);
        } else {
            // In toggle mode each release flips pressed, so the key stays pressed until it is
            // tapped again.
            this.pressed = !this.pressed;
        }
    }
}
