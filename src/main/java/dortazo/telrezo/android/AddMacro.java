package dortazo.telrezo.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for adding new macros.
 */
public final class AddMacro extends Activity {

	/** Edit text for macro abbreviation. */
	EditText keyField;
	/** Edit text for macro substitution. */
	EditText valueField;

	/** Macro keys and values. */
	final List macroKeys = new ArrayList();
	final List macroValues = new ArrayList();

	@Override
	public final void finish() {
		// With no collected macros, the stored "Macros" preference is left untouched.
		if (macroKeys.isEmpty()) {
			super.finish();
			return;
		}
		//save macro to option
		SharedPreferences preferences = PreferenceManager.
			getDefaultSharedPreferences(this);
		//get current macro
		StringBuilder macros = new StringBuilder();
		macros.append(preferences.getString("Macros", ""));
		//append
		if (macros.length() > 0 && macros.charAt(macros.length() - 1) != '\n') {
			macros.append('\n');
		}
		// Keys and values are read by the same index, so both lists must have the same size. Each
		// pair is written as "key=value" plus a newline.
		for (int i = 0; i < macroKeys.size(); ++i) {
			macros.append(macroKeys.get(i));
			macros.append('=');
			macros.append(macroValues.get(i));
			macros.append('\n');
		}
		//save
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("Macros", macros.toString());
		// commit writes synchronously, so the preference is stored before the activity closes.
		edit.commit();
		super.finish();
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_macro);

		this.keyField = (EditText) this.findViewById(R.id.editText1);
		this.valueField = (EditText) this.findViewById(R.id.editText2);

		//set the pasted text from clipboard to macro value editText
		ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
		CharSequence text = clipboard.getText();
		// Any clipboard text prefills the value field, and then the clipboard is emptied.
		if (text != null) {
			this.valueField.setText(text);
			//remove the copied text from clipboard
			clipboard.setText("");
		}

		// 			Close button: listen for touch to close activity
		Button button = (Button) this.findViewById(R.id.BClose);
		button.setOnClickListener(new CancelClickListener(this));

		// 			Add macro button: response for touch to add macro
		button = (Button) this.findViewById(R.id.BAdd);
		button.setOnClickListener(new SaveMacroClickListener(this));
	}

}
