/*
 * Starts the app's activities through Robolectric: the preference screen, the macro editor, the
 * tutorial, the donate page and the update reminder dialog. It checks what each shows, what it
 * stores and what it starts. Stored values are read back from the same default SharedPreferences
 * the activities write. Several tests first create an ImeHost so that a running keyboard exists,
 * then type through it to show the change took effect. Clicks on dialog buttons are followed by
 * idling the main looper, so the posted handlers and dismissals run before the checks.
 */
package dortazo.telrezo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The app's screens as Android starts them: settings, macro editor, tutorial, donate and the
 * update reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Package name the update dialog looks for; the test that installs a fake package under it
     * expects the dialog to offer opening it.
     */
    private static final String LABAN = "com.vng.inputmethod.labankey";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preference store the settings screen and the keyboard use, so values written by a
     * screen can be checked here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Clicks the preference's row in the settings list, as a tap does. */
    private static void clickPreference(LatinIMESettings s, String key) {
        // Rows are matched by identity against the preference object, so the click goes to that
        // preference's position in the root adapter.
        ListAdapter rows = s.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) == s.findPreference(key))
                s.getListView().performItemClick(null, i, 0);
        // Idling lets the dialog that the click opens be created and shown before the caller asks
        // for it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsListChoicesSummariesCheckBoxesAndNetworkDialog() {
        LatinIMESettings s = Robolectric.buildActivity(LatinIMESettings.class).setup().get();
        ListPreference keyMap = (ListPreference) s.findPreference("KeyMap");
        assertArrayEquals(new String[] {"Telex", "Telex 2", "VNI", "VIQR"}, keyMap.getEntries());
        // The summary follows the chosen entry, so with no stored value it shows the default,
        // "Telex 2".
        assertEquals("Telex 2", keyMap.getSummary());
        ListPreference codeMap = (ListPreference) s.findPreference("CodeMap");
        assertArrayEquals(new String[] {"Unicode", "VIQR"}, codeMap.getEntries());
        assertEquals("Unicode", codeMap.getSummary());

        assertTrue(s.findPreference("CustomMiddleFinalSyllables").getSummary().toString()
                .startsWith("Phân biệt bằng dấu cách"));
        // The click opens the preference's dialog; getDialog and the OK button are reached only
        // after it.
        clickPreference(s, "CustomMiddleFinalSyllables");
        EditTextPreference custom = (EditTextPreference) s.findPreference("CustomMiddleFinalSyllables");
        custom.getEditText().setText("ah uh");
        ((AlertDialog) custom.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK stores the text, and the summary changes to show the stored text in place of
        // the hint.
        assertEquals("ah uh", custom.getSummary());

        // Each boolean LatinIME reads, checked by the default LatinIME uses.
        List<String> onByDefault = Arrays.asList("auto_cap", "UseLessCommonInitialSyllables",
                "RestoreMisspelledWord", "ShowSmileKey", "PreviewEnabled");
        // For each key, the checkbox must be checked exactly when the key is in onByDefault, and
        // the key is used as the assertion message.
        for (String key : new String[] {"vibrate_on", "sound_on", "auto_cap",
                "MoveCursorWithVolumeKeys", "IsInitialSyllableMacroEnabled",
                "IsFinalSyllableMacroEnabled", "TuThemDauSac", "IsMacroEnabledWhenDisabled",
                "UseLessCommonInitialSyllables", "UseAlternativeTonePlacing",
                "RestoreMisspelledWord", "AllowContinuousWords", "ShowNumericKeys", "ShowArrows",
                "ReplaceSettingKeyByCloseKey", "UseLongPress", "AlwaysDrawBold",
                "PreventFullScreen", "ShowSmileKey", "AlwaysDrawUppercase", "PreviewEnabled",
                "DrawGlow"})
            assertEquals(key, onByDefault.contains(key),
                    ((CheckBoxPreference) s.findPreference(key)).isChecked());

        // Dialog id 1 must carry the network_unavailable text.
        s.showDialog(1);
        assertEquals(s.getString(R.string.network_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void seekBarDialogsStoreStepValueOnOk() {
        LatinIMESettings s = Robolectric.buildActivity(LatinIMESettings.class).setup().get();
        // key, seek position, stored p * step + min, summary
        Object[][] cases = {
            {"SoundVolume", 7, 7, "7"},
            {"VibrateDuration", 6, 70, "70 ms"},
            {"KeyboardPadding", 2, 10, "10"},
            {"KeyHeightScaling", 10, 110, "110 %"},
        };
        // The stored value and the summary differ per key: SoundVolume and KeyboardPadding show
        // the bare number, VibrateDuration adds " ms" and KeyHeightScaling adds " %".
        for (Object[] c : cases) {
            String key = (String) c[0];
            clickPreference(s, key);
            SeekBarPreference pref = (SeekBarPreference) s.findPreference(key);
            AlertDialog dialog = (AlertDialog) pref.getDialog();
            // Before the bar moves, the dialog's label shows the value already stored for the key.
            assertEquals(key, String.valueOf(pref.getValue()),
                    ((TextView) dialog.findViewById(R.id.TextViewValue)).getText().toString());
            ((SeekBar) dialog.findViewById(R.id.SeekBar)).setProgress((Integer) c[1]);
            // The label changes as the progress changes, before OK is pressed.
            assertEquals(key, String.valueOf(c[2]),
                    ((TextView) dialog.findViewById(R.id.TextViewValue)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // -1 as the fallback makes a key that was never written fail the check.
            assertEquals(key, c[2], prefs.getInt(key, -1));
            assertEquals(key, c[3], pref.getSummary());
        }
    }

    @Test
    public void settingsChangeReachesRunningKeyboard() {
        // The host is created before the screen, so a keyboard is already running when the
        // preference changes.
        ImeHost host = new ImeHost();
        LatinIMESettings s = Robolectric.buildActivity(LatinIMESettings.class).setup().get();
        clickPreference(s, "KeyMap");
        AlertDialog dialog = (AlertDialog) ((ListPreference) s.findPreference("KeyMap")).getDialog();
        // Index 2 of the entries Telex, Telex 2, VNI, VIQR is VNI.
        dialog.getListView().performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("VNI", prefs.getString("KeyMap", null));
        // Under VNI, 6 puts the circumflex on e and 5 the dot below, so "Vie6t5 " comes out as
        // "Việt ".
        assertEquals("Việt ", host.type("Vie6t5 ").text());
    }

    @Test
    public void macroEditorAddsPairsThatTheKeyboardExpands() {
        // commit writes the value before the editor starts, so the new pair is appended after
        // "ko=không".
        prefs.edit().putString("Macros", "ko=không").commit();
        ImeHost host = new ImeHost();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text on the clipboard fills the value field, and the editor then empties the clipboard.
        clipboard.setText("Việt Nam");

        AddMacro a = Robolectric.buildActivity(AddMacro.class).setup().get();
        assertEquals("Việt Nam", a.valueField.getText().toString());
        assertEquals("", clipboard.getText().toString());
        a.keyField.setText("vn");
        a.findViewById(R.id.BAdd).performClick();
        assertEquals("", a.keyField.getText().toString());
        assertEquals("", a.valueField.getText().toString());
        a.findViewById(R.id.BClose).performClick();

        assertTrue(a.isFinishing());
        // On Close the stored string becomes one key=value pair per line, each ending in a
        // newline.
        assertEquals("ko=không\nvn=Việt Nam\n", prefs.getString("Macros", null));
        // The host was created before the editor, so the expansion shows the running keyboard
        // picked up the new pair.
        assertEquals("Việt Nam ", host.type("vn ").text());
    }

    @Test
    public void macroEditorWithoutFullPairLeavesMacrosUntouched() {
        prefs.edit().putString("Macros", "ko=không").commit();
        AddMacro a = Robolectric.buildActivity(AddMacro.class).setup().get();
        a.keyField.setText("vn");
        // A key without a value is not added, yet Add still clears the key field.
        a.findViewById(R.id.BAdd).performClick();
        assertEquals("", a.keyField.getText().toString());
        a.finish();
        assertTrue(a.isFinishing());
        // The stored string is left exactly as written, without the trailing newline that Close
        // produces.
        assertEquals("ko=không", prefs.getString("Macros", null));
    }

    /** Records the input method picker being asked for. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static, so the test can read it without reaching the shadow instance.
         */
        static boolean pickerShown;

        @Implementation
        protected void showInputMethodPicker() {
            pickerShown = true;
        }
    }

    @Test
    @Config(shadows = PickerShadow.class)
    public void tutorialButtonsOpenSettingsShowPickerAndHideLauncherEntry() {
        TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        t.findViewById(R.id.buttonEnableInputMethod).performClick();
        // The enable button starts the input method settings screen for a result, so it shows up
        // as a started-for-result activity.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
                shadowOf(t).getNextStartedActivityForResult().intent.getAction());

        t.findViewById(R.id.buttonSelectInputMethod).performClick();
        assertTrue(PickerShadow.pickerShown);

        // The button disables the tutorial's component in the package manager and shows an
        // attention dialog with an OK button.
        t.findViewById(R.id.buttonRemoveLauncherIcon).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, TutorialActivity.class)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(t.getString(R.string.remove_launcher_icon_attention),
                shadowOf(dialog).getMessage());
        assertEquals(t.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void donateShowsItsLayout() {
        Activity d = Robolectric.buildActivity(DonateActivity.class).setup().get();
        assertEquals(d.getString(R.string.donate_text),
                ((TextView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0))
                        .getText());
    }

    @Test
    public void updateReminderOpensAtMostOnceInThreeHours() {
        ImeHost host = new ImeHost();
        // Creating the host opens the update reminder at once.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), opened.getComponent().getClassName());
        host.bind(android.text.InputType.TYPE_CLASS_TEXT, 0);
        // A new bind right after the reminder opens nothing, because the last reminder is still
        // recent.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Setting lastReminderTime to three hours and one second ago puts the last reminder just
        // outside the window, so the next bind opens it again.
        ReflectionHelpers.setField(host.ime, "lastReminderTime",
                System.currentTimeMillis() - 3 * 60 * 60 * 1000 - 1000);
        host.bind(android.text.InputType.TYPE_CLASS_TEXT, 0);
        assertEquals(UpdateDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDialogOffersDownloadWhenPackageIsAbsent() {
        UpdateDialogActivity u = Robolectric.buildActivity(UpdateDialogActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no package installed under LABAN, the positive button shows up_positive_button.
        assertEquals(u.getString(R.string.up_positive_button),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(u).getNextStartedActivity();
        // The positive button starts a view intent for the download address and finishes the
        // activity.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://l.123c.vn/d/labankey_gotv", view.getDataString());
        assertTrue(u.isFinishing());
    }

    @Test
    public void updateDialogOpensTheInstalledPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = LABAN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LABAN;
        // Installs a package under LABAN with a launcher activity, so the package manager can
        // resolve a launch intent for it.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(LABAN, LABAN + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        UpdateDialogActivity u = Robolectric.buildActivity(UpdateDialogActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(u.getString(R.string.up_positive_button_open),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With the package present, the button text is up_positive_button_open and the button
        // starts that package's launcher activity.
        assertEquals(main, shadowOf(u).getNextStartedActivity().getComponent());
        assertTrue(u.isFinishing());
    }

    @Test
    public void updateDialogCloseOrBackFinishes() {
        UpdateDialogActivity u = Robolectric.buildActivity(UpdateDialogActivity.class).setup().get();
        // The negative button finishes the activity and starts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(u.isFinishing());
        assertNull(shadowOf(u).getNextStartedActivity());

        u = Robolectric.buildActivity(UpdateDialogActivity.class).setup().get();
        // Back on the dialog finishes the activity as well.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(u.isFinishing());
    }
}
