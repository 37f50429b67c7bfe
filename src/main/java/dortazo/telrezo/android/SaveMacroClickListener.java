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
        Editable k = macro.keyField.getText();
        Editable w = macro.valueField.getText();
        
        // A pair is added only when both fields are non-empty, so the key and value lists stay the
        // same length; both fields are cleared either way.
        if (k.length() > 0 && w.length() > 0) {
            macro.macroKeys.add(k.toString());
            macro.macroValues.add(w.toString());
        }
        k.clear();
        w.clear();
    }

}
