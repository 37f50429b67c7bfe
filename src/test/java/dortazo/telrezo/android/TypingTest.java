/*
 * Types into a text field through ImeHost, with keys sent as the soft keyboard sends them, and
 * checks the field text for each key map, output encoding and preference. Preferences are written
 * with commit before the next keys are typed. Many tests type the same keys before and after a
 * setting changes, so a single field string shows both results side by side. A few tests call the
 * engine's classes directly to check spelling and tone placement.
 */
package dortazo.telrezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import telrezo.core.SyllableComposer;
import telrezo.core.Tone;
import telrezo.core.Word;

/**
 * Vietnamese typing through LatinIME on a text field, keys sent as the soft keyboard does.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    /** The app's default preferences; LatinIME reloads on each change. */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void set(String key, boolean value) {
        // commit, not apply, so the value is written before typing resumes.
        prefs().edit().putBoolean(key, value).commit();
    }

    private static void set(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    @Test
    public void telexTwoTypesVietnamese() {
        // In the default Telex 2 map, "ee" gives ê and "j" the dot below, so "Vieetj" becomes
        // "Việt".
        assertEquals("Việt Nam ", new ImeHost().type("Vieetj Nam ").text());
    }

    @Test
    public void keyMapPreferenceSelectsTelexVniAndViqr() {
        // The first run uses the default Telex 2: "dd" gives đ, "uwow" gives ươ, "f" the grave,
        // and "[" gives ư; under Telex "[" stays as typed.
        ImeHost host = new ImeHost().type("dduwowngf [ ");
        set("KeyMap", "Telex");
        host.type("dduwowngf [ ");
        set("KeyMap", "VNI");
        // VNI uses 6 for the circumflex and 5 for the dot below; VIQR uses ^ and ., so both give
        // "Việt".
        host.type("Vie65t ");
        set("KeyMap", "VIQR");
        host.type("Vie^.t ");
        assertEquals("đường ư đường [ Việt Việt ", host.text());
    }

    @Test
    public void menuSixthItemSwitchesOutputToViqrAndUnicodeSwitchesBack() {
        // KEYCODE_CANCEL opens the menu dialog, and clicking item index 5 switches the output to
        // VIQR, so "Vieetj " is written as "Vie^.t ".
        ImeHost host = new ImeHost().key(Keyboard.KEYCODE_CANCEL);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        host.type("Vieetj ");
        set("CodeMap", "Unicode");
        host.type("Vieetj ");
        assertEquals("Vie^.t Việt ", host.text());
    }

    @Test
    public void deleteLetsTheEngineRewriteTheWordTail() {
        // "toans" becomes "toán"; delete removes the n and the engine rewrites the rest as "tóa".
        assertEquals("tóa", new ImeHost().type("toans").key(Keyboard.KEYCODE_DELETE).text());
    }

    @Test
    public void deleteUnderViqrRemovesWholeEncodedLetters() {
        set("CodeMap", "VIQR");
        ImeHost host = new ImeHost().type("Vieetj");
        // The text is "Vie^.t": the first delete removes t, and the second removes the whole
        // encoded letter e^., leaving "Vi".
        host.key(Keyboard.KEYCODE_DELETE).key(Keyboard.KEYCODE_DELETE);
        assertEquals("Vi", host.text());
    }

    @Test
    public void shiftThenDeleteRemovesTheLastWord() {
        ImeHost host = new ImeHost().type("Vieetj Nam");
        // Shift and then delete remove all of "Nam", leaving "Việt ".
        assertEquals("Việt ", host.key(Keyboard.KEYCODE_SHIFT).key(Keyboard.KEYCODE_DELETE).text());
        // On a field in caps the shift press locks, so delete goes through the DEL + shift
        // key combination instead.
        host.bind(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 0);
        host.type("vieetj nam").key(Keyboard.KEYCODE_SHIFT).key(Keyboard.KEYCODE_DELETE);
        assertEquals("VIỆT ", host.text());
    }

    @Test
    public void swipeLeftUndoesTheLastConversion() {
        ImeHost host = new ImeHost().type("Vieetj ");
        // A swipe left puts back the keys as typed before conversion.
        host.ime.swipeLeft();
        assertEquals("Vieetj ", host.text());
    }

    @Test
    public void threeShiftsAndAPauseTurnVietnameseOffAndSaveIt() throws InterruptedException {
        ImeHost host = new ImeHost();
        // Three shifts followed by a one-second pause turn Vietnamese off and store IsEnabled as
        // false; the loop waits up to 100 × 50 ms = 5 s for that.
        host.key(Keyboard.KEYCODE_SHIFT).key(Keyboard.KEYCODE_SHIFT).key(Keyboard.KEYCODE_SHIFT);
        // The 1 s timer fires on its own thread.
        for (int i = 0; i < 100 && prefs().getBoolean("IsEnabled", true); i++)
            Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        // A new field starts from the saved state.
        host.bind(InputType.TYPE_CLASS_TEXT, 0);
        // The new field reads the stored state, so the keys stay as typed.
        assertEquals("Vieetj ", host.type("Vieetj ").text());
    }

    @Test
    public void passwordEmailUriNumberDateAndPhoneFieldsTurnTheEngineOff() {
        ImeHost host = new ImeHost();
        int[] types = {
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_DATETIME,
                InputType.TYPE_CLASS_PHONE,
        };
        for (int type : types) {
            host.bind(type, 0);
            // Each of these field types must leave the engine off; a plain text field turns it
            // back on.
            assertFalse("input type " + type, host.ime.engine.isEnabled());
        }
        host.bind(InputType.TYPE_CLASS_TEXT, 0);
        assertTrue(host.ime.engine.isEnabled());
        // A swipe up saves a preference, and the reload keeps the engine off.
        host.bind(types[0], 0);
        host.ime.swipeUp();
        // The engine stays off after the swipe, so "aa" is not converted.
        assertEquals("aa", host.type("aa").text());
    }

    @Test
    public void wordsSpellTonedTextAppendedAndToneOutsideTheMiddle() {
        SyllableComposer composer = new ImeHost().ime.engine.getProcessor().getSyllableComposer();
        // The toned "việt" passes the spell check and the raw key sequence "vieetj" fails it.
        assertTrue(Word.CheckSpell(composer, "việt"));
        assertFalse(Word.CheckSpell(composer, "vieetj"));
        Word word = new Word(composer, "vi");
        // Appending "ệt" to "vi" gives "việt", and the word's tone is Nang.
        word.Append("ệt", true);
        assertEquals("việt", word.toString());
        assertEquals(Tone.Nang, word.getTone());
        // "oa" is the valid part of "oaá"; the toned "á" after it is misspelled.
        word = new Word(composer, "hoaá");
        assertEquals(Tone.Flat, word.getTone());
        assertEquals("oa", word.GetMiddleSyllable());
    }

    @Test
    public void macrosExpandAtWordEndInTheCaseTyped() {
        ImeHost host = new ImeHost();
        set("Macros", "vn=Việt Nam\nhn=hà nội");
        // "vn" and "VN" expand in the case typed, "Hn" gives a capital first letter only, and
        // "ahn" stays, since its "hn" is not a whole word.
        host.type("vn VN Hn ahn ");
        assertEquals("Việt Nam VIỆT NAM Hà nội ahn ", host.text());
    }

    @Test
    public void twoSpacesAfterAWordGiveADot() {
        // A second space after a word turns the first one into a dot.
        assertEquals("Nam. ", new ImeHost().type("Nam  ").text());
    }

    @Test
    public void macrosWorkWhileVietnameseIsOffWhenAllowed() {
        set("IsEnabled", false);
        set("IsMacroEnabledWhenDisabled", true);
        set("Macros", "vn=Việt Nam");
        // With Vietnamese off but macros allowed, "vn" still expands and "aa" stays as typed.
        assertEquals("Việt Nam aa ", new ImeHost().type("vn aa ").text());
    }

    @Test
    public void syllableShorthandPreferences() {
        ImeHost host = new ImeHost().type("fa hag zas aimf ");
        set("IsInitialSyllableMacroEnabled", true);
        set("IsFinalSyllableMacroEnabled", true);
        set("UseLessCommonInitialSyllables", false);
        set("CustomMiddleFinalSyllables", "aim");
        // After the change, "f" becomes "ph", final "g" becomes "ng", "zas" stays raw, and "aimf"
        // gives "aìm" once "aim" is a custom syllable; before it, only "zas" changed, to "zá".
        host.type("fa hag zas aimf ");
        assertEquals("fa hag zá aimf pha hang zas aìm ", host.text());
    }

    @Test
    public void tonePreferences() {
        ImeHost host = new ImeHost().type("cac hoaf ");
        set("TuThemDauSac", true);
        set("UseAlternativeTonePlacing", true);
        host.type("cac hoaf ");
        // TuThemDauSac makes "cac" into "các", and alternative tone placing moves the grave from
        // "hòa" to "hoà".
        assertEquals("cac hòa các hoà ", host.text());
    }

    @Test
    public void misspelledAndContinuousWordPreferences() {
        ImeHost host = new ImeHost().type("windows tieengsvieetj ");
        set("RestoreMisspelledWord", false);
        host.type("windows ");
        set("AllowContinuousWords", true);
        host.type("tieengsvieetj ");
        // Restoring on, "windows" stays as typed; restoring off, it becomes "ưindows". With
        // continuous words allowed, "tieengsvieetj" becomes "tiếngviệt".
        assertEquals("windows tieengsvieetj ưindows tiếngviệt ", host.text());
    }
}
