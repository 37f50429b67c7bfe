/*
 * Tutorial screen whose buttons open the system input-method settings, show the input-method
 * picker, or disable this activity's own launcher entry. After disabling it, the screen shows a
 * notice dialog that onCreateDialog builds under a fixed id.
 */
package dortazo.telrezo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class TutorialActivity extends Activity {
	private static final int TUTORIAL_REMOVE_LAUNCHER_ICON_COMPLETED = 0;

	/**
	 * The cases are button ids from the tutorial layout; clicks on any other view do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonEnableInputMethod:
			startActivityForResult(new Intent(
					Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
			break;
		case R.id.buttonSelectInputMethod:
			InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imeManager.showInputMethodPicker();
			break;
		case R.id.buttonRemoveLauncherIcon:
			PackageManager pm = getPackageManager();
			final ComponentName mainLauncherActivity = new ComponentName(
					getApplicationContext(), TutorialActivity.class);

			// Disables this same activity component, which removes its launcher icon.
			// DONT_KILL_APP keeps the running process alive, so the dialog can still be shown.
			pm.setComponentEnabledSetting(mainLauncherActivity,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			showDialog(TUTORIAL_REMOVE_LAUNCHER_ICON_COMPLETED);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		setTitle(R.string.tutorial_description);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id) {
		// For this id the positive button gets a TutorialDismissListener bound to this activity;
		// other ids use the default. With showDialog, the platform normally builds each id once
		// and reuses it.
		case TUTORIAL_REMOVE_LAUNCHER_ICON_COMPLETED:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Ch\ufffd \ufffd");
			builder.setMessage(R.string.remove_launcher_icon_attention);
			builder.setPositiveButton(R.string.ok,
					new TutorialDismissListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
}
