/*
 * Chooses, builds and shows the keyboard for the current editor mode, and switches between letter
 * and symbol pages. setMode maps a mode number and the alternate flag to a KeyboardId, then
 * fetches or builds the keyboard through keyboardCache and hands it to keyboardView. It stores
 * mode, modeVariant and alternateLayout so the settings setters can replay the same call. Settings
 * that are part of KeyboardId select new cache entries, and the others clear the cache.
 * keyboardView must be assigned before switchToMode, toggleAlternateLayout or toggleSymbols runs,
 * because those call it without a null check.
 */
package dortazo.telrezo.android;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;

import java.util.HashMap;
import java.util.Map;

public final class KeyboardSwitcher {
    // Tracks typing on the alternate layout: 1 right after switching to it, 2 once a character was typed
    private static final int INPUT_STATE_NORMAL = 0;
    private static final int INPUT_STATE_SHIFT_ONESHOT = 1;
    private static final int INPUT_STATE_SHIFT_ONESHOT_JUST_SHIFTED = 2;

    private boolean alternateLayout;
    private boolean arrowRowShown;
    private int currentInputState;
    private KeyboardId currentKeyboard;
    private boolean settingsKeyReplaced;
    private boolean numberRowShown;
    /**
     * Set when switchToMode is asked for mode 2; it stops toggleAlternateLayout from arming the
     * one-shot state.
     */
    private boolean fromSymbols;
    /**
     * Maps KeyboardId to a built VietnameseKeyboard; entries are only ever removed all at once by
     * clear().
     */
    private Map keyboardCache;
    KnKeyboardView keyboardView;
    /**
     * Starts at 0, so the first refreshForWidth that sees a nonzero width clears the cache.
     */
    private int lastMaxWidth;
    /**
     * Together with modeVariant and alternateLayout, holds the last arguments given to setMode;
     * the setters pass them back to rebuild the current view.
     */
    private int mode;
    private int modeVariant;
    private int keyboardPadding;
    private int rowHeightPercent;
    private InputMethodService service;
    /**
     * Ids of the two symbol pages; toggleSymbols compares currentKeyboard against them with
     * matchesLayout.
     */
    private KeyboardId symbolsKeyboard;
    private KeyboardId symbolsShiftKeyboard;

    KeyboardSwitcher(InputMethodService service) {
        this.currentInputState = INPUT_STATE_NORMAL;
        this.rowHeightPercent = 100;
        this.service = service;
        this.keyboardCache = new HashMap();
        this.symbolsKeyboard = new KeyboardId(R.xml.kbd_symbols);
        this.symbolsShiftKeyboard = new KeyboardId(R.xml.kbd_symbols_shift);
    }

    /**
     * On a miss, the static row and height settings are written onto VietnameseKeyboard just
     * before construction, so the new keyboard is built while they hold this switcher's current
     * values. On a hit, the stored keyboard is returned as it was built.
     */
    private VietnameseKeyboard getCachedKeyboard(KeyboardId id) {
        if (!this.keyboardCache.containsKey(id)) {
            VietnameseKeyboard.showNumberRow = this.numberRowShown;
            VietnameseKeyboard.showArrowRow = arrowRowShown;
            VietnameseKeyboard.rowHeightPercent = rowHeightPercent;
            VietnameseKeyboard keyboard = new VietnameseKeyboard(this.service,
                    id.xmlResId, id.modeId, this.keyboardPadding, this.settingsKeyReplaced);
            // Only ids made with autoShift true, which are the four qwerty modes below, get
            // initShiftKey.
            if (id.autoShift)
                keyboard.initShiftKey();
            this.keyboardCache.put(id, keyboard);
        }
        return (VietnameseKeyboard) this.keyboardCache.get(id);
    }

    /**
     * With alt false, modeArg must be 1 to 6, or id stays null and the build below throws
     * NullPointerException. keyboardView must already be set.
     */
    private void setMode(int modeArg, int modeVariantArg, boolean alt) {
        this.mode = modeArg;
        this.modeVariant = modeVariantArg;
        this.alternateLayout = alt;
        KeyboardId id = null;
        if (alt) {
            // In the alternate layout, phone mode 3 gets the phone symbol page and every other
            // mode gets the general symbol page.
            if (modeArg == 3) {
                id = new KeyboardId(R.xml.kbd_phone_symbols);
            } else {
                id = new KeyboardId(R.xml.kbd_symbols);
            }
        } else {
            switch (modeArg) {
            case 1:
                id = new KeyboardId(R.xml.kbd_qwerty, R.id.mode_normal, true, this.numberRowShown,
                        this.arrowRowShown);
                break;
            case 2:
                id = new KeyboardId(R.xml.kbd_symbols);
                break;
            case 3:
                id = new KeyboardId(R.xml.kbd_phone);
                break;
            case 4:
                id = new KeyboardId(R.xml.kbd_qwerty, R.id.mode_url, true, this.numberRowShown,
                        this.arrowRowShown);
                break;
            case 5:
                id = new KeyboardId(R.xml.kbd_qwerty, R.id.mode_email, true, this.numberRowShown,
                        this.arrowRowShown);
                break;
            case 6:
                id = new KeyboardId(R.xml.kbd_qwerty, R.id.mode_im, true, this.numberRowShown,
                        this.arrowRowShown);
                break;
            }
        }

        VietnameseKeyboard keyboard = getCachedKeyboard(id);

        // Checks the stored mode, not the id, so in phone mode both the phone page and its symbol
        // page become the base keyboard with key preview off.
        if (mode == 3) {
            keyboardView.setBaseKeyboard(keyboard);
            keyboardView.setPreviewEnabled(false);
        }

        currentKeyboard = id;
        keyboardView.setKeyboard(keyboard);
        // Shift is cleared after the keyboard is attached and then set back to its lock state, so
        // a cached keyboard returns without a leftover one-shot shift. The enter key is then
        // updated for the current mode and variant.
        keyboard.setShifted(false);
        keyboard.setShiftOn(keyboard.isShiftLocked());
        keyboard.updateEnterKey(this.service.getResources(), this.mode, this.modeVariant);
    }

    public final void setKeyboardPadding(int padding) {
        this.keyboardPadding = padding;
    }

    public final void switchToMode(int modeArg, int modeVariantArg) {
        this.currentInputState = INPUT_STATE_NORMAL;
        // Mode 2 is shown as the symbol page of mode 1: switchToMode(2, v) calls setMode(1, v,
        // true), so a later toggleAlternateLayout goes to the normal qwerty layout.
        this.fromSymbols = (modeArg == 2);
        setMode(fromSymbols ? 1 : modeArg, modeVariantArg, fromSymbols);
    }

    public final void refreshForWidth(boolean force) {
        // With force the cache is emptied every time; without it, only when getMaxWidth differs
        // from the last seen value.
        if (force) {
            this.keyboardCache.clear();
        }
        int maxWidth = this.service.getMaxWidth();
        if (maxWidth != this.lastMaxWidth) {
            this.lastMaxWidth = maxWidth;
            if (!force) {
                this.keyboardCache.clear();
            }
            this.symbolsKeyboard = new KeyboardId(R.xml.kbd_symbols);
            this.symbolsShiftKeyboard = new KeyboardId(R.xml.kbd_symbols_shift);
        }
    }

    public final boolean isNumberRowShown() {
        return this.numberRowShown;
    }

    /**
     * rowHeightPercent is not part of KeyboardId, so every cached keyboard is dropped and the
     * current mode rebuilt.
     */
    public final void setRowHeightPercent(int percent) {
        if (this.rowHeightPercent == percent)
            return;
        this.rowHeightPercent = percent;
        this.keyboardCache.clear();
        // Without a view the new value is only stored; it takes effect at the next setMode.
        if (this.keyboardView != null)
            setMode(this.mode, this.modeVariant, this.alternateLayout);
    }

    /**
     * No cache clear is needed: numberRowShown is part of the text-mode KeyboardId, so setMode
     * finds or builds a separate entry.
     */
    public final void setNumberRowShown(boolean enabled) {
        if (this.numberRowShown == enabled)
            return;
        this.numberRowShown = enabled;
        if (this.keyboardView != null)
            setMode(this.mode, this.modeVariant, this.alternateLayout);
    }

    public final boolean isArrowRowShown() {
        return this.arrowRowShown;
    }

    public final void setArrowRowShown(boolean enabled) {
        if (this.arrowRowShown == enabled)
            return;
        // arrowRowShown is also part of the text-mode KeyboardId, so setMode finds or builds a
        // separate cache entry without clearing the cache.
        this.arrowRowShown = enabled;
        if (this.keyboardView != null)
            setMode(this.mode, this.modeVariant, this.alternateLayout);
    }

    final boolean isTextMode() {
        // Needs currentKeyboard, so setMode must have run first. Symbol and phone ids are built
        // with modeId 0, which matches no resource id, so they count as non-text.
        return (this.currentKeyboard.modeId == R.id.mode_normal)
                || (this.currentKeyboard.modeId == R.id.mode_url)
                || (this.currentKeyboard.modeId == R.id.mode_email)
                || (this.currentKeyboard.modeId == R.id.mode_im);
    }

    final boolean isWordEnd(int keyCode) {
        boolean wordEnd = false;
        // The state changes only here, in switchToMode and in toggleAlternateLayout. Once in state
        // 2 it stays there, so every later space or enter returns true until a mode switch resets
        // it. Example: toggling to symbols sets state 1, typing 49 moves to state 2 and returns
        // false, and typing 32 then returns true.
        switch (this.currentInputState) {
        default:
            break;
        case INPUT_STATE_SHIFT_ONESHOT:
            // 32 is space, 10 is enter
            if ((keyCode != 32) && (keyCode != 10)
                    && (keyCode > 0)) {
                this.currentInputState = INPUT_STATE_SHIFT_ONESHOT_JUST_SHIFTED;
            }
            break;
        case INPUT_STATE_SHIFT_ONESHOT_JUST_SHIFTED:
            if ((keyCode == 10) || (keyCode == 32)) {
                wordEnd = true;
            }
            break;
        }

        return wordEnd;
    }

    final void toggleSymbols() {
        // Flips between the plain and shifted symbol pages; on any other keyboard, including the
        // phone symbol page, nothing happens. Both pages are fetched so the one not shown also
        // gets its shift flag set.
        if (currentKeyboard.matchesLayout(this.symbolsKeyboard)) {
            VietnameseKeyboard symbols = getCachedKeyboard(this.symbolsKeyboard);
            VietnameseKeyboard symbolsShift = getCachedKeyboard(this.symbolsShiftKeyboard);
            symbols.setShifted(true);
            currentKeyboard = this.symbolsShiftKeyboard;
            keyboardView.setKeyboard(symbolsShift);
            symbolsShift.setShifted(true);
            symbolsShift.updateEnterKey(this.service.getResources(), this.mode, this.modeVariant);
        } else {
            if (currentKeyboard.matchesLayout(this.symbolsShiftKeyboard)) {
                VietnameseKeyboard symbols = getCachedKeyboard(symbolsKeyboard);
                VietnameseKeyboard symbolsShift = getCachedKeyboard(symbolsShiftKeyboard);
                symbolsShift.setShifted(false);
                currentKeyboard = symbolsKeyboard;
                keyboardView.setKeyboard(getCachedKeyboard(symbolsKeyboard));
                symbols.setShifted(false);
                symbols.updateEnterKey(this.service.getResources(), this.mode, this.modeVariant);
            }
        }
    }

    public final void setSettingsKeyReplaced(boolean enabled) {
        if (this.settingsKeyReplaced == enabled)
            return;
        this.settingsKeyReplaced = enabled;
        // The flag is not part of KeyboardId: cached keyboards are dropped, so later builds get
        // it through the constructor.
        this.keyboardCache.clear();
        if (this.keyboardView != null) {
            // The keyboard now in the view is toggled in place.
            Keyboard keyboard = this.keyboardView.getKeyboard();
            if (keyboard != null)
                ((VietnameseKeyboard) keyboard).toggleSettingsKey(enabled);
        }
    }

    final void toggleAlternateLayout() {
        this.setMode(this.mode, this.modeVariant, !this.alternateLayout);
        // The one-shot state is armed only when entering the alternate layout from a letter
        // layout; leaving it, or starting from a page first opened as symbols, resets the state to
        // normal.
        if (!alternateLayout || this.fromSymbols) {
            this.currentInputState = INPUT_STATE_NORMAL;
        } else {
            this.currentInputState = INPUT_STATE_SHIFT_ONESHOT;
        }
    }
}
