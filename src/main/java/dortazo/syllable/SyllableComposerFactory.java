/*
 * Builds a composer from table text held in memory: a StringReader feeds ResourceLoader, whose
 * properties UiHelper turns into the composer. An IOException comes back as an
 * IllegalArgumentException with the IOException as its cause.
 */
package dortazo.syllable;

import java.io.IOException;
import java.io.StringReader;

import dortazo.ui.UiHelper;
import resources.ResourceLoader;
import telrezo.core.SyllableComposer;

public final class SyllableComposerFactory {
    private SyllableComposerFactory() {
    }

    /**
     * Builds the composer from the syllable table text (CacPAD, CacNA, CacPAC, PAD_NA, NA_PAC).
     */
    public static SyllableComposer create(String text) {
        try {
            return UiHelper.createSyllableComposer(new ResourceLoader(new StringReader(text)));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
