package dortazo.telrezo.android;

import telrezo.ime.KeyAction;

/**
 * Key shortcuts handled by IME system.
 */
final class KeyCombination implements KeyAction {

    /** The key code. */
    private int keyCode;

    /** The modifiers. */
    private Integer[] modifiers;

    /**
     * Instantiates a new key combination.
     * 
     * @param inKeyCode
     *            the key code
     * @param inModifiers
     *            the modifiers
     */
    public KeyCombination(final int inKeyCode, 
            final Integer... inModifiers) {
        this.keyCode = inKeyCode;
        this.modifiers = inModifiers;
    }

    @Override
    public final boolean matches(final KeyAction action) {
        // A match needs the same key code and the same modifiers, equal in count and in order. Any
        // other KeyAction type never matches.
        boolean result = false;

        if (action.getClass() == KeyCombination.class) {
            // check if all modifiers are the same
            Integer[] inModifiers = ((KeyCombination) action).modifiers;

            if (this.modifiers.length == inModifiers.length) {
                for (int i = 0; i < inModifiers.length; i++) {
                    if (!(this.modifiers[i] == inModifiers[i])) {
                        return result;
                    }
                }
                // modifiers are OK
                result = keyCode == ((KeyCombination) action).keyCode;
            }
        }

        return result;
    }

}
