/*
 * Clipboard service with no clipboard behind it; every text read returns null.
 */
package dortazo.telrezo.android;

import telrezo.core.IClipboardService;

public final class NullClipboardService implements IClipboardService {

    @Override
    public final String ClipboardGetText() {
        return null;
    }
}
