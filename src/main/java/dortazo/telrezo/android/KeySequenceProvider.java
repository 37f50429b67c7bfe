/*
 * Supplies the IME's shortcut keys, built from Android key codes. Each getter returns a new
 * KeyCombination instance.
 */
package dortazo.telrezo.android;

import android.view.KeyEvent;

import telrezo.ime.KeyAction;
import telrezo.ime.KeyMap;

/**
 *  Key actions used by the IME on Android.
 */
public final class KeySequenceProvider implements KeyMap {

    @Override
    public final KeyAction getToggleKey() {
        // Toggle has an unknown key code with left shift listed three times as modifiers; a match
        // needs the same count and order of modifiers.
        return new KeyCombination(KeyEvent.KEYCODE_UNKNOWN, 
        		KeyEvent.KEYCODE_SHIFT_LEFT, 
                KeyEvent.KEYCODE_SHIFT_LEFT, 
                KeyEvent.KEYCODE_SHIFT_LEFT);
    }

    @Override
    public final KeyAction getDeleteWordKey() {
        return new KeyCombination(KeyEvent.KEYCODE_DEL, 
                KeyEvent.KEYCODE_SHIFT_LEFT);
    }

    @Override
    public final KeyAction getUndoKey() {
        return new KeyCombination(KeyEvent.KEYCODE_SPACE, 
                KeyEvent.KEYCODE_SHIFT_LEFT);
    }

}
