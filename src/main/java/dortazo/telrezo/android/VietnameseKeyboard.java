package dortazo.telrezo.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every key is created as an AltCharKey and also listed per row in keysByRow. The static flags
 * below are read while the base constructor parses the XML, so they must be set before
 * construction.
 */
public final class VietnameseKeyboard extends Keyboard {

    /** The state of the shift key.
     * @see #setShifted(boolean)
     * @see #isShifted()
     * @see #setShiftOn(boolean) */
    private int shiftState = 0;

    /** The shift key. */
    private Key shiftKey;

    /** The icon displayed on the shift key when it's off. */
    private Drawable unshiftedIcon;

    /** The icon displayed on the shift key when it's on. */
    private Drawable lockedIcon;

    /** The {@link Context} with which this instance was constructed. */
    private Context context;

    /** A map of all keys in all rows. */
    private HashMap<Row,ArrayList<Key>> keysByRow;
    /**
     * Set once a number row is handled; any later row flagged EDGE_TOP then loses that flag.
     */
    private boolean numberRowShown;
    /**
     * These three are read while rows are parsed and reset by the constructor afterwards (true,
     * true, 100), so a caller must set them again before each new keyboard.
     */
    public static boolean showNumberRow;
    public static boolean showArrowRow;
    public static int rowHeightPercent;

    /** Vertical correction applied to touches on the space bar. */
    static int spacebarCorrection;

    /**
     * Creates a new customaized Keyboard
     *
     * @param context
     * @param xmlLayoutResId
     * @param keyboardMode
     * @param shrinkingDp
     * @param settingsKey true to turn the settings key into the done key
     */
    public VietnameseKeyboard(Context context, int xmlLayoutResId, int keyboardMode, int shrinkingDp, boolean settingsKey) {
        // The base constructor parses the layout and calls createRowFromXml and createKeyFromXml.
        // keysByRow has no field initializer, so the map built there is not overwritten once this
        // call returns.
        super(context, xmlLayoutResId, keyboardMode);
        this.context = context;

        // Cache the shift key icon for toggling later.
        Resources res = context.getResources();
        this.lockedIcon = res.getDrawable(R.drawable.sym_keyboard_shift_locked);
        Drawable unlockedIcon = res.getDrawable(R.drawable.sym_keyboard_shift_locked);
        unlockedIcon.setBounds(0, 0,
                unlockedIcon.getIntrinsicWidth(), unlockedIcon.getIntrinsicHeight());

        VietnameseKeyboard.spacebarCorrection = res.getDimensionPixelOffset(R.dimen.spacebar_vertical_correction);

        // Spread out the arrow keys in landscape.
        if (!VietnameseKeyboard.showArrowRow && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.spreadArrowKeys();
        }

        // shrinkingDp is in dp; for example 4 dp at density 2.0 shrinks by 8 px. Zero or negative
        // values skip shrinking.
        if (shrinkingDp > 0) {
            float density = context.getResources().getDisplayMetrics().density;
            this.shrinkKeyWidths((int)(shrinkingDp * density));
        }

        // Swap the settings key for the done key.
        if (settingsKey) {
            this.toggleSettingsKey(true);
        }

        // Reset only after the base constructor and the arrow check have read the flags; moving
        // this earlier would make every layout use the defaults.
        VietnameseKeyboard.showNumberRow = true;
        VietnameseKeyboard.showArrowRow = true;
        VietnameseKeyboard.rowHeightPercent = 100;
    }

    /**
     * Shrink the keys in each row by the specified number of pixels,
     * distribute space among the padding on the right and left of each key.
     */
    private void shrinkKeyWidths(int deltaWidth) {
        // First compute the total width of all keys in the first non-empty row.
        int firstRowWidth = 0;
        // HashMap order decides which non-empty row becomes the reference firstRowWidth, and every
        // row is scaled against it.
        Set<Map.Entry<Row,ArrayList<Key>>> entries = this.keysByRow.entrySet();

        for (Map.Entry<Row,ArrayList<Key>> entry : entries) {
            ArrayList<Key> row = entry.getValue();
            int rowSize = row.size();

            if (rowSize <= 0) {
                continue;
            }

            // firstRowWidth counts each key's gap as well as its width.
            for (int j = 0; j < rowSize; j++) {
                Key key = row.get(j);
                firstRowWidth += key.width + key.gap;
            }
            break;
        }

        // Now adjust the width, leaving extra padding at the start and end of
        // each row equal to the amount eliminated from the keys.
        int totalDelta = deltaWidth << 1;

        for (Map.Entry<Row,ArrayList<Key>> entry : entries) {
            ArrayList<Key> row = entry.getValue();
            int rowSize = row.size();

            if (rowSize <= 0) {
                continue;
            }

            // Example: deltaWidth 10, firstRowWidth 480. Each 48 px key loses 48*20/480 = 2 px, so a
            // 480 px row shrinks by 20 and starts 10 px in, leaving 10 px on each side. Integer
            // division rounds every loss down.
            int x = deltaWidth;
            for (int j = 0; j < rowSize; j++) {
                Key key = row.get(j);
                x += key.gap;
                key.width -= (key.width * totalDelta) / firstRowWidth;
                key.x = x;
                x += key.width;
            }
        }
    }

    /** Finds and returns the first key whose primary code is equal to the given code.
     * @param code a key's primary code
     * @return the first key whose primary code is equal to the given code
     */
    private Key findKeyByCode(int code) {
        // Only codes[0] is compared; null is returned when no key matches.
        Key key = null;
        List<Key> keys = this.getKeys();
        int keysSize = keys.size();

        for (int j = 0; j < keysSize; j++) {
            if (keys.get(j).codes[0] == code) {
                key = keys.get(j);
                break;
            }
        }

        return key;
    }

    /** Spread the width of a trailing arrow key over all keys of its row. */
    private void spreadArrowKeys() {
        Set<Map.Entry<Row,ArrayList<Key>>> entries = this.keysByRow.entrySet();

        for (Map.Entry<Row,ArrayList<Key>> entry : entries) {
            // The casts below hold because createKeyFromXml only ever creates AltCharKey.
            ArrayList<Key> row = entry.getValue();
            int rowSize = row.size();

            if (rowSize <= 0) {
                continue;
            }

            // Get the last key.
            AltCharKey lastKey = (AltCharKey)row.get(rowSize - 1);

            // Only rows ending in an arrow key (codes -11 to -14).
            if ((lastKey.codes[0] > -11) || (lastKey.codes[0] < -14)) {
                continue;
            }

            // Mark the key as not releasable.
            lastKey.releasable = false;

            // Remove the flag to reflect that this isn't the last key.
            lastKey.edgeFlags = 0;

            // Add the flag to reflect the new last key.
            AltCharKey newLastKey = (AltCharKey)row.get(rowSize - 2);
            // EDGE_RIGHT moves to the second-to-last key, while the arrow key keeps its place in
            // the list.
            newLastKey.edgeFlags = EDGE_RIGHT;

            // Get the amount to stretch each key horizontally.
            int lastKeyWidth = lastKey.width;
            // Example: a 40 px arrow key in a 5-key row gives widthShim 10, and every key, the
            // arrow one included, grows by 10.
            float widthShim = (float)lastKeyWidth / (rowSize - 1);
            float stretchXBy = 0;

            for (int j = 0; j < rowSize; j++) {
                AltCharKey key = (AltCharKey)row.get(j);
                stretchXBy += key.gap;
                // x is tracked as a float so fractional shims don't add up rounding errors; each
                // width is truncated to int by the +=.
                key.x = (int)stretchXBy;
                stretchXBy += key.width + widthShim;
                key.width += widthShim;
            }
        }
    }

    /**
     * Call after construction. With no shift key (index below 0), shiftKey stays null and the
     * shift methods fall back to the base Keyboard. The icon seen here is kept and restored by
     * setShifted(false).
     */
    public final void initShiftKey() {
        int shiftKeyIndex = this.getShiftKeyIndex();

        if (shiftKeyIndex >= 0) {
            this.shiftKey = this.getKeys().get(shiftKeyIndex);

            // Enable toggling for shift keys.
            if (this.shiftKey instanceof AltCharKey) {
                ((AltCharKey)this.shiftKey).enableToggleMode();
            }

            this.unshiftedIcon = this.shiftKey.icon;
        }
    }

    /**
     * Find the enter key and update it per the options.
     * @param res the application's resources
     * @param imeOptions the input method's options
     */
    public final void updateEnterKey(Resources res, int keyboardMode, int imeOptions) {
        // Enter is found by code 10 (line feed); nothing happens when the layout has none.
        Key enterKey = findKeyByCode(10);

        if (enterKey != null) {
            // Popup and text are cleared first so the mode 6 values don't survive a later call
            // with another mode or action.
            enterKey.popupCharacters = null;
            enterKey.popupResId = 0;
            enterKey.text = null;

            // Set the enter key icon/label per the input options.
            switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            // IME_FLAG_NO_ENTER_ACTION is part of the mask, so when it is set no action case
            // matches and the default branch runs.
            case EditorInfo.IME_ACTION_GO:
                enterKey.iconPreview = null;
                enterKey.icon = null;
                enterKey.label = res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
                enterKey.iconPreview = enterKey.icon;
                enterKey.label = null;
                break;
            case EditorInfo.IME_ACTION_SEND:
                enterKey.iconPreview = null;
                enterKey.icon = null;
                enterKey.label = res.getText(R.string.label_send_key);
                break;
            default:

                // Set the enter key to the smiley key in mode 6.
                if (keyboardMode == 6) {
                    enterKey.icon = null;
                    enterKey.iconPreview = null;
                    enterKey.label = ":-)";
                    enterKey.text = ":-) ";
                    enterKey.popupResId = R.xml.popup_smileys;

                // Or just set the enter key to regular.
                } else {
                    enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
                    enterKey.iconPreview = enterKey.icon;
                    enterKey.label = null;
                }
                break;
            }

            // Set the enter key's preview icon's bounds.
            if (enterKey.iconPreview != null) {
                // Only a non-null preview icon gets bounds, at its intrinsic size; the label-only
                // cases leave it null.
                enterKey.iconPreview
                        .setBounds(
                                0,
                                0,
                                enterKey.iconPreview
                                        .getIntrinsicWidth(),
                                enterKey.iconPreview
                                        .getIntrinsicHeight());
            }
        }
    }

    /** Swaps the settings key (code -3) and the done key (code -4).
     * @param active true to turn the settings key into the done key, false for the reverse
     */
    public final void toggleSettingsKey(boolean active) {
        // The code changes in place, so a repeated call with the same value finds no key and does
        // nothing.
        if (active) {
            Key doneKey = this.findKeyByCode(Keyboard.KEYCODE_CANCEL);

            if (doneKey != null) {
                doneKey.codes[0] = Keyboard.KEYCODE_DONE;
                doneKey.icon = this.context.getResources().getDrawable(R.drawable.sym_keyboard_done);
                doneKey.iconPreview = doneKey.icon;
            }
        } else {
            Key settingsKey = this.findKeyByCode(Keyboard.KEYCODE_DONE);

            if (settingsKey != null) {
                settingsKey.codes[0] = Keyboard.KEYCODE_CANCEL;
                settingsKey.icon = this.context.getResources().getDrawable(R.drawable.sym_bkeyboard_settings);
                settingsKey.iconPreview = settingsKey.icon;
            }
        }
    }

    /** Turn the shift key on.
     * This should cause the shift key to lock.
     * @param locked lock the shift key
     */
    public final void setShiftOn(boolean locked) {
        // shiftState is 0 when off, 1 when shifted and 2 when locked; only 2 counts in
        // isShiftLocked. Nothing happens without a shift key.
        if (this.shiftKey != null) {
            if (locked) {
                this.shiftKey.on = true;
                this.shiftKey.icon = this.lockedIcon;
                this.shiftState = 2;
            } else {
                this.shiftKey.on = false;
                this.shiftKey.icon = this.lockedIcon;
                this.shiftState = 1;
            }
        }
    }

    final boolean isShiftLocked() {
        return (this.shiftState == 2);
    }

    /** {@inheritDoc} */
    @Override
    protected final Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        AltCharKey key = new AltCharKey(res, parent, x, y, parser);
        // Relies on createRowFromXml having put the parent row into keysByRow before its keys are
        // parsed.
        this.keysByRow.get(parent).add(key);
        return key;
    }

    /** {@inheritDoc} */
    @Override
    protected final Row createRowFromXml(Resources res, XmlResourceParser parser) {
        // Created here because this runs inside the base constructor, before the subclass
        // constructor body.
        if (this.keysByRow == null) {
            this.keysByRow = new HashMap<Row,ArrayList<Key>>();
        }

        Row row = super.createRowFromXml(res, parser);

        // Retrofit the number and arrow rows.
        if (row.mode == R.id.keyboard_row_numbers) {
            if (VietnameseKeyboard.showNumberRow) {
                this.numberRowShown = true;
                row.mode = 0;
            }
        } else if ((row.rowEdgeFlags == EDGE_TOP) && this.numberRowShown) {
            // Only rows parsed after the number row are affected, since numberRowShown is set
            // while parsing it.
            row.rowEdgeFlags = 0;
        }
        if ((row.mode == R.id.keyboard_row_arrows) && VietnameseKeyboard.showArrowRow) {
            row.mode = 0;
        }

        // Adjust the row's height as requested.
        if ((row.mode >= 0) && (VietnameseKeyboard.rowHeightPercent != 100)) {
            // Example: a 50 px row at 80 percent becomes 40 px; integer division rounds down.
            row.defaultHeight = (row.defaultHeight * VietnameseKeyboard.rowHeightPercent) / 100;
        }

        // Add the row to the map of rows to key lists.
        this.keysByRow.put(row, new ArrayList<Key>());

        return row;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isShifted() {
        // Block base isShifted() with fancy footwork.
        return (this.shiftKey != null) ? (this.shiftState != 0) : super.isShifted();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean setShifted(boolean shiftOn) {
        // Returns true only when the state changes between off and on. Asking for on while shifted
        // or locked keeps the state, and off always clears a lock.
        boolean shifted = false;

        // Override base setShifted() with fancy footwork.
        if (this.shiftKey != null) {
            if (!shiftOn) {
                if (this.shiftState != 0) {
                    shifted = true;
                }

                this.shiftState = 0;
                this.shiftKey.on = false;
                this.shiftKey.icon = this.unshiftedIcon;
            } else if (this.shiftState == 0) {
                shifted = true;
                this.shiftState = 1;
                this.shiftKey.icon = this.lockedIcon;
            }
        } else {
            shifted = super.setShifted(shiftOn);
        }

        return shifted;
    }
}
