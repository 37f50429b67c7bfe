/*
 * Robolectric tests that drive LatinIME through ImeHost and check the keyboard it shows, the text
 * it writes and the system calls it makes. Preferences go into the app's default shared
 * preferences, usually before a bind, and the assertions expect the next bind or layout to reflect
 * them. The helpers find keys by primary code on the keyboard currently shown, read Robolectric
 * shadows for drawing, dialogs, the clipboard, vibration and sound, and reach hidden service
 * fields through reflection. Each test builds its own host.
 */
package dortazo.telrezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowKeyCharacterMap;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The keyboard's layouts, keys, menu, themes, feedback and hardware keys, through LatinIME.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * The base input type. Variations and flags are or-ed onto it.
     */
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    @Test
    public void eachFieldGetsItsLayoutAndEnterKey() {
        ImeHost h = new ImeHost();
        // Plain text expects letter keys, neither '/' nor '@', and the return icon on enter.
        assertLayout(h, "q", "/@", "sym_keyboard_return");
        h.bind(TEXT | InputType.TYPE_TEXT_VARIATION_URI, EditorInfo.IME_ACTION_GO);
        // A URI field with IME_ACTION_GO expects '/' but not '@', and enter labelled with the go
        // string.
        assertLayout(h, "q/", "@", h.ime.getString(R.string.label_go_key));
        h.bind(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_SEARCH);
        // An email field with the search action expects '@' but not '/', and the search icon.
        assertLayout(h, "q@", "/", "sym_keyboard_search");
        h.bind(TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, 0);
        // A short message with no action expects ":-)" on enter, and enter opens the smiley popup.
        assertLayout(h, "q", "/@", ":-)");
        assertEquals(R.xml.popup_smileys, key(h, '\n').popupResId);
        h.bind(TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, EditorInfo.IME_ACTION_SEND);
        assertLayout(h, "q", "/@", h.ime.getString(R.string.label_send_key));
        // With ShowSmileKey off, the same short-message field falls back to the return icon at the
        // next bind.
        prefs().edit().putBoolean("ShowSmileKey", false).commit();
        h.bind(TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, 0);
        assertLayout(h, "q", "/@", "sym_keyboard_return");
        h.bind(InputType.TYPE_CLASS_NUMBER, 0);
        // Number and datetime fields expect digits with '@' and '/' and no 'q'. A phone field
        // expects digits only.
        assertLayout(h, "1@/", "q", "sym_keyboard_return");
        h.bind(InputType.TYPE_CLASS_DATETIME, 0);
        assertLayout(h, "1@/", "q", "sym_keyboard_return");
        h.bind(InputType.TYPE_CLASS_PHONE, 0);
        assertLayout(h, "1", "q@/", "sym_keyboard_return");
    }

    @Test
    public void shiftCapsLockAutoCapAndSymbolLayouts() {
        ImeHost h = new ImeHost();
        // One shift press capitalises only the next letter, so "ab " becomes "Ab ".
        h.key(Keyboard.KEYCODE_SHIFT).type("ab ");
        // A long press on shift locks caps for "cd", and a second long press unlocks it before
        // 'e', which gives "CDe".
        longPress(h, Keyboard.KEYCODE_SHIFT);
        h.type("cd");
        longPress(h, Keyboard.KEYCODE_SHIFT);
        assertEquals("Ab CDe", h.type("e").text());

        // Mode change expects digits and '@' and no letters.
        h.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertLayout(h, "1@", "q", "sym_keyboard_return");
        // Shift in that mode expects a layout with '₫', and a second shift one without it.
        h.key(Keyboard.KEYCODE_SHIFT);
        assertNotNull(key(h, '₫'));
        h.key(Keyboard.KEYCODE_SHIFT);
        assertLayout(h, "1@", "q₫", "sym_keyboard_return");
        // Typing space after a symbol returns to the letters: after "1 ", 'q' is back and '@' is
        // gone.
        h.type("1 ");
        assertLayout(h, "q", "@", "sym_keyboard_return");
        assertEquals("Ab CDe1 ", h.text());

        // With CAP_SENTENCES and auto_cap not yet set, both the first letter and the letter after
        // ". " are capitalised.
        h.bind(TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        assertEquals("An. Em", h.type("an. em").text());
        // With auto_cap turned off and the field rebound, "an" stays lower-case.
        prefs().edit().putBoolean("auto_cap", false).commit();
        h.bind(TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        assertEquals("an", h.type("an").text());

        h.bind(TEXT, 0);
        // A long press on 'q' types '1'. On a phone layout, a long press on '0' types '+', and
        // mode change expects 'N' and '(' but no '1'.
        longPress(h, 'q');
        assertEquals("1", h.text());
        h.bind(InputType.TYPE_CLASS_PHONE, 0);
        longPress(h, '0');
        assertEquals("+", h.text());
        h.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertLayout(h, "N(", "1", "sym_keyboard_return");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void numberAndArrowRowsSizesAndCloseKey() {
        // KeyboardPadding 5 at xhdpi (density 2) expects 10 px of bottom padding. The later value
        // 10 expects 20.
        prefs().edit().putInt("KeyboardPadding", 5).commit();
        ImeHost h = new ImeHost();
        assertEquals(10, h.ime.keyboardView.getPaddingBottom());
        // The field is attached early so that the arrow keys sent later reach it.
        List<Integer> received = attach(h);
        // The base key height, compared after scaling.
        int height = key(h, 'q').height;
        assertLayout(h, "q", "1", "sym_keyboard_return");
        // -13, which the loop below expects to send DPAD_LEFT, is absent until arrows are on.
        assertNull(key(h, -13));
        // These preferences take effect without a rebind. The checks after them expect a number
        // row, arrow keys, keys of half the height (integer division) at KeyHeightScaling 50,
        // doubled padding, and KEYCODE_DONE in place of KEYCODE_CANCEL.
        prefs().edit().putBoolean("ShowNumericKeys", true).putBoolean("ShowArrows", true)
                .putInt("KeyHeightScaling", 50).putInt("KeyboardPadding", 10)
                .putBoolean("ReplaceSettingKeyByCloseKey", true).commit();
        assertLayout(h, "q1", "", "sym_keyboard_return");
        assertNotNull(key(h, -13));
        assertEquals(height / 2, key(h, 'q').height);
        assertEquals(20, h.ime.keyboardView.getPaddingBottom());
        assertNull(key(h, Keyboard.KEYCODE_CANCEL));
        assertNotNull(key(h, Keyboard.KEYCODE_DONE));

        // Codes -11 to -14 are sent in turn, and each is expected to reach the field as one arrow:
        // up, down, left, right.
        for (int code = -11; code >= -14; code--)
            h.key(code);
        // The events are posted, so the looper must run before received is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT), received);

        // swipeUp is expected to hide the number row again and store ShowNumericKeys as false,
        // while the arrows stay.
        h.ime.swipeUp();
        assertLayout(h, "q", "1", "sym_keyboard_return");
        assertNotNull(key(h, -13));
        assertFalse(prefs().getBoolean("ShowNumericKeys", true));
        // Typing still works in this layout: "oo" makes ô and "j" adds nặng, so "moojt " becomes
        // "một ".
        assertEquals("một ", h.type("moojt ").text());
        // From here on, hide requests are recorded rather than sent.
        List<Integer> hides = hideRequests(h.ime);
        h.ime.swipeDown();
        h.key(Keyboard.KEYCODE_DONE);
        // swipeDown and the close key are each expected to ask once to hide the keyboard, which
        // makes two requests.
        assertEquals(2, hides.size());
    }

    @Test
    public void menuItemsOpenSettingsRowsMacroEditorThemesAndCodeMap() {
        ImeHost h = new ImeHost();
        // Chars 4 to 8 select "chào", the text the macro item is expected to copy.
        h.field.setText("xin chào");
        h.field.setSelection(4, 8);
        Application app = RuntimeEnvironment.getApplication();
        // Item 0 is expected to start the settings activity.
        menu(h, 0);
        assertEquals(LatinIMESettings.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After items 1 and 2, both the number row and the arrow keys are expected.
        menu(h, 1);
        menu(h, 2);
        assertLayout(h, "q1", "", "sym_keyboard_return");
        assertNotNull(key(h, -13));
        // Item 3 is expected to open AddMacro and to put the selected text on the clipboard.
        menu(h, 3);
        assertEquals(AddMacro.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("chào",
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Item 4 is expected to open the theme list of eight, and item 5 to set CodeMap to "VIQR".
        menu(h, 4);
        assertEquals(8, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        menu(h, 5);
        assertEquals("VIQR", prefs().getString("CodeMap", null));

        // Two mode changes go to symbols and back before the preference is written.
        h.key(Keyboard.KEYCODE_MODE_CHANGE).key(Keyboard.KEYCODE_MODE_CHANGE);
        prefs().edit().putBoolean("ReplaceSettingKeyByCloseKey", true).commit();
        // A long press on the close key is expected to open a six-item list.
        longPress(h, Keyboard.KEYCODE_DONE);
        assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        // The symbols layout, built before the change, has the close key too.
        h.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertNotNull(key(h, Keyboard.KEYCODE_DONE));
    }

    @Test
    public void themesAndDrawingPreferences() {
        ImeHost h = new ImeHost();
        KnKeyboardView view = h.ime.keyboardView;
        // The theme dialog is expected to list the eight names of R.array.themes in order.
        h.ime.showThemeDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String[] names = h.ime.getResources().getStringArray(R.array.themes);
        assertEquals(8, names.length);
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], dialog.getListView().getItemAtPosition(i));
        // Choosing item 3 is expected to store Theme 3, and the next draw to use green_drop.
        shadowOf(dialog).clickOnItem(3);
        assertEquals(3, prefs().getInt("Theme", 0));
        assertTrue(draw(view).contains("drawable/green_drop"));
        // buildTheme runs after each write so that the new Theme value is read. After drawing all
        // eight themes in turn, one more draw is expected to describe the art of every theme.
        for (int i = 0; i < 8; i++) {
            prefs().edit().putInt("Theme", i).commit();
            view.setKeyDrawables(h.ime.buildTheme());
            draw(view);
        }
        String drawn = draw(view);
        // The \b after each name keeps "green" from matching only inside "green_drop", because '_'
        // counts as a word char.
        for (String art : new String[] {"htc_key_normal", "gingerbread_key_normal", "froyo_key_normal",
                "green_drop", "green", "wood", "sky", "galaxy_key_normal"})
            assertTrue(art, drawn.matches("(?s).*drawable/" + art + "\\b.*"));

        // Bold, upper case, no preview and glow, expected to apply at the next bind.
        prefs().edit().putBoolean("AlwaysDrawBold", true).putBoolean("AlwaysDrawUppercase", true)
                .putBoolean("PreviewEnabled", false).putBoolean("DrawGlow", true).commit();
        h.bind(TEXT, 0);
        assertFalse(view.isPreviewEnabled());
        Keyboard.Key q = key(h, 'q');
        // Pressing q and invalidating only its key is expected to make the next draw use the glow
        // art.
        q.onPressed();
        view.invalidateKey(view.getKeyboard().getKeys().indexOf(q));
        assertTrue(draw(view).contains("drawable/glow"));
        // bufferCanvas is a private field of the view, read by reflection. Its shadow keeps each
        // text drawn and the paint used.
        ShadowCanvas canvas = shadowOf((Canvas) ReflectionHelpers.getField(view, "bufferCanvas"));
        // Searches back from the newest text event to the latest q label in either case, so
        // earlier draws of q do not count.
        int i = canvas.getTextHistoryCount() - 1;
        while (!canvas.getDrawnTextEvent(i).text.equalsIgnoreCase("q"))
            i--;
        assertEquals("Q", canvas.getDrawnTextEvent(i).text);
        assertEquals(Typeface.BOLD, canvas.getDrawnTextEvent(i).paint.getTypeface().getStyle());
    }

    @Test
    @Config(shadows = SoundLog.class)
    public void keyPressesVibrateAndSoundUnlessTheRingerIsSilent() {
        // Vibration of 25 ms is expected. SoundVolume 8 is expected as volume 0.8 on each effect.
        prefs().edit().putBoolean("vibrate_on", true).putInt("VibrateDuration", 25)
                .putBoolean("sound_on", true).putInt("SoundVolume", 8).commit();
        ImeHost h = new ImeHost();
        // A letter, delete, enter and space are each expected to play their own keypress effect,
        // in that order.
        h.key('a').key(Keyboard.KEYCODE_DELETE).key('\n').key(' ');
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(25, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD + "@0.8", AudioManager.FX_KEYPRESS_DELETE + "@0.8",
                AudioManager.FX_KEYPRESS_RETURN + "@0.8", AudioManager.FX_KEYPRESS_SPACEBAR + "@0.8"), SoundLog.played);

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The ringer change is broadcast and the looper run so the service sees silent mode. The
        // next key then adds no sound, leaving four entries.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        h.key('b');
        assertEquals(4, SoundLog.played.size());
    }

    /** Records the sound effects played, as the phone's speaker would. */
    @Implements(AudioManager.class)
    public static class SoundLog extends ShadowAudioManager {
        static final List<String> played = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            played.add(effectType + "@" + volume);
        }
    }

    @Test
    @Config(shadows = AltKeyMap.class)
    public void hardwareKeyboard() {
        int shift = KeyEvent.KEYCODE_SHIFT_LEFT, alt = KeyEvent.KEYCODE_ALT_LEFT, space = KeyEvent.KEYCODE_SPACE;
        int d = KeyEvent.KEYCODE_D, q = KeyEvent.KEYCODE_Q;
        ImeHost h = new ImeHost();
        // "vieetj" gives "việt". Shift then dd gives 'Đ', and plain dd gives 'đ'. Two shifts lock
        // caps, so the dd after them and the next dd both give 'Đ'. A single shift then ends the
        // lock and dd gives 'đ'.
        press(h, 0, KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_E,
                KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_J, space, shift, d, d, space, d, d, space,
                shift, shift, d, d, space, d, d, space, shift, d, d);
        assertEquals("việt Đ đ Đ Đ đ", h.text());
        // Hardware keys also follow CAP_SENTENCES, so "an" becomes "An".
        h.bind(TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
        press(h, 0, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_N);
        assertEquals("An", h.text());

        prefs().edit().putBoolean("UseLongPress", true).commit();
        h.bind(TEXT, 0);
        // A single alt changes only the next q to '1'. Two alts lock alt until the next alt, so
        // two '1's follow. Shift capitalises one q. The last q, held 400 ms with UseLongPress on,
        // gives '1'. Together these make "1q11qQq1".
        press(h, 0, alt, q, q, alt, alt, q, q, alt, q, shift, q, q);
        press(h, 400, q);
        assertEquals("1q11qQq1", h.text());

        prefs().edit().putBoolean("MoveCursorWithVolumeKeys", true).putBoolean("PreventFullScreen", true).commit();
        h.bind(TEXT, 0);
        // PreventFullScreen is expected to add IME_FLAG_NO_EXTRACT_UI to the bound field's
        // options.
        assertTrue((h.info.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0);
        List<Integer> received = attach(h);
        h.show();
        // With the window shown and MoveCursorWithVolumeKeys on, volume down is expected to reach
        // the field as left and volume up as right.
        press(h, 0, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT), received);

        // With the soft shift on, an arrow's release reaches the field again with shift held.
        List<KeyEvent> releases = new ArrayList<>();
        // Only releases are kept, and returning false leaves the field's normal handling in place.
        h.field.setOnKeyListener((v, code, e) -> {
            if (e.getAction() == KeyEvent.ACTION_UP)
                releases.add(e);
            return false;
        });
        h.key(Keyboard.KEYCODE_SHIFT);
        // A hardware left arrow is sent while the soft shift is on.
        press(h, 0, KeyEvent.KEYCODE_DPAD_LEFT);
        ShadowLooper.idleMainLooper();
        // The release is expected to carry the shift meta flags and a scan code of 0.
        assertEquals(KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON, releases.get(0).getMetaState());
        assertEquals(0, releases.get(0).getScanCode());
    }

    /** A hardware key map whose alt layer gives '1' on the q key. */
    @Implements(KeyCharacterMap.class)
    public static class AltKeyMap extends ShadowKeyCharacterMap {
        @Implementation
        protected static char nativeGetCharacter(long ptr, int keyCode, int metaState) {
            if (keyCode == KeyEvent.KEYCODE_Q && (metaState & KeyEvent.META_ALT_ON) != 0)
                return '1';
            return ShadowKeyCharacterMap.nativeGetCharacter(ptr, keyCode, metaState);
        }
    }

    // helpers

    /**
     * Hardware key presses held for the given time. Keys the keyboard leaves go on to the field,
     * as Android does.
     */
    private static void press(ImeHost h, long held, int... codes) {
        // Down and up share one down time, and the up's event time is held ms later. That gap is
        // how a long hold is modelled.
        for (int code : codes) {
            long t = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0);
            // Events the service does not take go to the field, which is how the plain letters it
            // passes on get typed.
            if (!h.ime.onKeyDown(code, down))
                h.field.dispatchKeyEvent(down);
            KeyEvent up = new KeyEvent(t, t + held, KeyEvent.ACTION_UP, code, 0);
            if (!h.ime.onKeyUp(code, up))
                h.field.dispatchKeyEvent(up);
        }
    }

    /** Lays the keyboard view out and draws it, returning the description of what it drew. */
    private static String draw(View view) {
        // The width is exactly 480 and the height is whatever the view asks. A bitmap of the
        // laid-out size is then drawn, and its shadow description names the drawables used.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }

    /** Opens the menu with its key and chooses an item. */
    private static void menu(ImeHost h, int item) {
        // The menu is expected to be showing after the cancel key and to be gone after the click.
        h.key(Keyboard.KEYCODE_CANCEL);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        shadowOf(menu).clickOnItem(item);
        assertFalse(menu.isShowing());
    }

    private static SharedPreferences prefs() {
        // The default shared preferences of the Robolectric application.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The key of the shown keyboard with this primary code, or null. */
    private static Keyboard.Key key(ImeHost h, int code) {
        // Only codes[0] is compared, and the first match in key order wins.
        for (Keyboard.Key k : h.ime.keyboardView.getKeyboard().getKeys())
            if (k.codes[0] == code)
                return k;
        return null;
    }

    /** Checks the shown keyboard has a key for each of "has", none for "hasNot", and the enter face. */
    private static void assertLayout(ImeHost h, String has, String hasNot, String enter) {
        for (char c : has.toCharArray())
            assertNotNull("key " + c, key(h, c));
        for (char c : hasNot.toCharArray())
            assertNull("key " + c, key(h, c));
        Keyboard.Key k = key(h, '\n');
        // Enter shows either a text label or an icon. For an icon, the resource entry name of the
        // drawable it came from is compared.
        assertEquals(enter, k.label != null ? k.label.toString() : h.ime.getResources()
                .getResourceEntryName(shadowOf(k.icon).getCreatedFromResId()));
    }

    /** A long press on a key of the shown keyboard, as the keyboard view reports it. */
    private static void longPress(ImeHost h, int code) {
        // onLongPress is protected on the view, so it is called through reflection.
        ReflectionHelpers.callInstanceMethod(KnKeyboardView.class, h.ime.keyboardView, "onLongPress",
                ClassParameter.from(Keyboard.Key.class, key(h, code)));
    }

    /**
     * Puts the field in a focused activity window, so the key events the keyboard sends reach it,
     * and returns the codes of the keys it receives.
     */
    private static List<Integer> attach(ImeHost h) {
        // setup takes the activity through create, start and resume before the field is placed in
        // it.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        c.get().setContentView(h.field);
        h.field.requestFocus();
        c.windowFocusChanged(true);
        List<Integer> received = new ArrayList<>();
        // Only key downs are recorded, so each key sent gives one entry. Returning false keeps the
        // field's own handling.
        h.field.setOnKeyListener((v, code, e) -> {
            if (e.getAction() == KeyEvent.ACTION_DOWN)
                received.add(code);
            return false;
        });
        return received;
    }

    /** Records the keyboard's requests to Android to hide it. */
    private static List<Integer> hideRequests(LatinIME ime) {
        List<Integer> hides = new ArrayList<>();
        // A dynamic proxy replaces the privileged-operations target through mPrivOps, so hide
        // calls land here. Every call, hideMySoftInput included, returns null.
        Object ops = Proxy.newProxyInstance(LatinIME.class.getClassLoader(),
                new Class<?>[] {IInputMethodPrivilegedOperations.class}, (proxy, m, args) -> {
                    if (m.getName().equals("hideMySoftInput")) {
                        // args[1] is recorded as an Integer, and the AndroidFuture in args[3] is
                        // completed so that the caller's future is done.
                        hides.add((Integer) args[1]);
                        ((AndroidFuture) args[3]).complete(null);
                    }
                    return null;
                });
        ((InputMethodPrivilegedOperations) ReflectionHelpers.getField(ime, "mPrivOps"))
                .set((IInputMethodPrivilegedOperations) ops);
        return hides;
    }
}
