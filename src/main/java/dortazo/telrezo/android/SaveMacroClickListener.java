/*
 * Appends the key and value typed into the activity's two fields to its parallel macro lists, then
 * clears both fields.
 */
package dortazo.telrezo.android;

import android.text.Editable;
import android.view.View;

/**
 * Button save macro
 */
final class SaveMacroClickListener implements View.OnClickListener {
	
	private AddMacro macro;
	
	SaveMacroClickListener(AddMacro macro) {
		this.macro = macro;
	}
	
	public final void onClick(View v) {
        Editable key = macro.keyField.getText();
        Editable value = macro.valueField.getText();
        
        // Both texts must be non-empty; otherwise nothing is stored, but the fields are still
        // cleared.
        if (key.length() > 0 && value.length() > 0) {
            macro.macroKeys.add(key.toString());
            macro.macroValues.add(value.toString());
        }
        key.clear();
        value.clear();
    }

}
