/*
 * Preference screen for the input method. It inflates the preferences from XML, fills the key-map
 * and code-map lists from the factories' names, sets the ranges of four seek-bar preferences, and
 * keeps each summary in step with the stored value. Summaries are set once in onCreate and then
 * refreshed in onSharedPreferenceChanged, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package dortazo.telrezo.android;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import telrezo.keymap.KeyFunctionMapFactory;
import telrezo.keymap.ViqrCodeMapFactory;
import dortazo.ui.UiHelper;

public class LatinIMESettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference keyMapPref;
	private ListPreference codeMapPref;
	private EditTextPreference customSyllablesPref;
	private SeekBarPreference soundVolumePref;
	private SeekBarPreference vibrateDurationPref;
	private SeekBarPreference keyPaddingPref;
	private SeekBarPreference keyHeightPref;

	/**
	 * When no custom syllables are stored, the summary shows a fixed usage hint instead of an
	 * empty line.
	 */
	private void updateCustomSyllablesSummary() {
		String value = customSyllablesPref.getText();
		if (value == null || value.length() == 0)
			customSyllablesPref
					.setSummary("Phân biệt bằng dấu cách. VD: ah uh ưh. Chỉ & phải gõ Nguyên Âm và\u00a0Phụ âm cuối.");
		else
			customSyllablesPref.setSummary(value);
	}

	/**
	 * A null, empty or whitespace-only value shows the given default name instead.
	 */
	private static void updateListSummary(ListPreference listPref,
			String defaultValue) {
		String value = listPref.getValue();
		if (value == null || value.trim().length() == 0)
			listPref.setSummary(defaultValue);
		else
			listPref.setSummary(value);

	}

	/**
	 * khoi tao setting pref.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		keyMapPref = (ListPreference) findPreference("KeyMap");
		// Entries and entry values come from the same array, so the stored value is the displayed
		// name itself. The factory is created with null, and only its names are used.
		String[] keymapNames = KeyFunctionMapFactory.create(null).GetNames();
		keyMapPref.setEntries(keymapNames);
		keyMapPref.setEntryValues(keymapNames);
		keyMapPref.setDefaultValue("Telex 2");
		updateListSummary(keyMapPref, "Telex 2");

		codeMapPref = (ListPreference) findPreference("CodeMap");
		String[] codeMapNames = ViqrCodeMapFactory.create(null).GetNames();
		codeMapPref.setEntries(codeMapNames);
		codeMapPref.setEntryValues(codeMapNames);
		codeMapPref.setDefaultValue("Unicode");
		updateListSummary(codeMapPref, "Unicode");

		customSyllablesPref = (EditTextPreference) findPreference("CustomMiddleFinalSyllables");
		updateCustomSyllablesSummary();

		// sound
		soundVolumePref = (SeekBarPreference) findPreference("SoundVolume");
		// Each seek bar's fields are set before its summary is read, because getValue falls back
		// to defaultValue when nothing is stored. Sound volume keeps the class's 0 to 10 range.
		soundVolumePref.defaultValue = 5;
		soundVolumePref.setSummary(String.valueOf(soundVolumePref.getValue()));
		// buzz duration
		vibrateDurationPref = (SeekBarPreference) findPreference("VibrateDuration");
		// The seek bar runs over positions 0 to 9, which map to 10, 20, and so on up to 100 ms.
		vibrateDurationPref.minValue = 10;
		vibrateDurationPref.maxValue = 100;
		vibrateDurationPref.defaultValue = 40;
		vibrateDurationPref.step = 10;
		vibrateDurationPref
				.setSummary(String.valueOf(vibrateDurationPref.getValue())
						+ " ms");
		// key padding
		keyPaddingPref = (SeekBarPreference) findPreference("KeyboardPadding");
		// Padding runs from 0 to 20 in steps of 5, which gives seek positions 0 to 4.
		keyPaddingPref.maxValue = 20;
		keyPaddingPref.step = 5;
		keyPaddingPref.setSummary(String.valueOf(keyPaddingPref.getValue()));
		// key HEIGHT scaling
		keyHeightPref = (SeekBarPreference) findPreference("KeyHeightScaling");
		// 90 to 140 % in steps of 2 gives positions 0 to 25; for example, position 5 is 100 %.
		keyHeightPref.step = 2;
		keyHeightPref.defaultValue = 100;
		keyHeightPref.maxValue = 140;
		keyHeightPref.minValue = 90;
		keyHeightPref.setSummary(String.valueOf(keyHeightPref.getValue())
				+ " %");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 1:
			// Id 1 builds the network-error dialog, and any other id uses the platform default.
			dialog = UiHelper.createNetworkErrorDialog(this,
					R.string.network_unavailable);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Removes the listener added in onCreate so the destroyed activity no longer receives
		// changes.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * cap nhat summary, khi gia tri pref thay doi.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Compares the changed key with each preference and refreshes only the matching summary;
		// unknown keys are ignored. It relies on onCreate having set every field.
		if (key.equals(keyMapPref.getKey())) {
			updateListSummary(keyMapPref, "Telex 2");
		} else if (key.equals(codeMapPref.getKey())) {
			updateListSummary(codeMapPref, "Unicode");
		} else if (key.equals(customSyllablesPref.getKey())) {
			updateCustomSyllablesSummary();
		} else if (key.equals(soundVolumePref.getKey())) {
			soundVolumePref.setSummary(String.valueOf(soundVolumePref
					.getValue()));
		} else if (key.equals(vibrateDurationPref.getKey())) {
			vibrateDurationPref
					.setSummary(String.valueOf(vibrateDurationPref.getValue())
							+ " ms");
		} else if (key.equals(keyPaddingPref.getKey())) {
			keyPaddingPref.setSummary(String.valueOf(keyPaddingPref.getValue()));
		} else if (key.equals(keyHeightPref.getKey())) {
			keyHeightPref
					.setSummary(String.valueOf(keyHeightPref.getValue())+ " %");
		}
	}
}
