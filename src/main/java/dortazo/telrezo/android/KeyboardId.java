/*
 * Identifies one keyboard build by its XML resource, mode id, auto-shift flag and the two row
 * flags. KeyboardSwitcher uses instances as HashMap keys, so equals and hashCode decide whether a
 * cached keyboard is reused or a new one is built.
 */
package dortazo.telrezo.android;

/**
 * Cache key for built keyboards. KeyboardSwitcher passes numberRowShown and arrowRowShown as the
 * last two flags, so toggling them selects a different key.
 */
final class KeyboardId {
    public boolean autoShift;
    public int modeId;
    private boolean numberRowShown;
    private boolean arrowRowShown;
    public int xmlResId;

    public KeyboardId(int xml) {
        this(xml, 0, false, false, false);
    }

    public KeyboardId(int xml, int modeId, boolean autoShift, boolean numberRowShown, boolean arrowRowShown) {
        this.xmlResId = xml;
        this.modeId = modeId;
        this.autoShift = autoShift;
        this.numberRowShown = numberRowShown;
        this.arrowRowShown = arrowRowShown;
    }

    /**
     * Compares the resource, the mode and both row flags; autoShift is left out of the comparison.
     */
    public final boolean matchesLayout(KeyboardId other) {
        return other.xmlResId == this.xmlResId
                && other.modeId == this.modeId
                && other.numberRowShown == this.numberRowShown
                && other.arrowRowShown == this.arrowRowShown;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        if ((other instanceof KeyboardId)) {
            if (matchesLayout((KeyboardId) other)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // The hash starts at xmlResId + 1 and is multiplied by modeId + 1, then by 2 for each true
        // flag. Example: xmlResId 4, modeId 2, autoShift and numberRowShown true and arrowRowShown
        // false give 5 * 3 * 2 * 2 * 1 = 60.
        int factor = 2;
        int output = this.xmlResId + 1;
        output = output * (this.modeId + 1) * (this.autoShift ? 2 : 1);
        int numberRowFactor = 1;
        if (this.numberRowShown) {
            numberRowFactor = factor;
        }
        output *= numberRowFactor;
        // factor still holds 2 from the number-row step, so it is reset to 1 before the arrow-row
        // choice.
        factor = 1;
        if (this.arrowRowShown) {
            factor = 2;
        }
        return output * factor;
    }
}
