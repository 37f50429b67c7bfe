/*
 * Shows only an alert dialog on creation, offering to open or get a separate input-method app
 * identified by a fixed package name. The positive button's label and listener depend on whether
 * that package is installed, while the negative button and cancel get their own listeners. Static
 * helpers check the installation and launch the app, and openDownloadPage opens a fixed web
 * address.
 */
package dortazo.telrezo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Tuong tac voi nguoi dung! Kiem tra va mo labankey.
 * 
 */
public class UpdateDialogActivity extends Activity {

	/**
	 * Returns false and starts nothing when the package has no launch intent, for example when it
	 * is not installed.
	 */
	public static boolean launchLabanKey(Context ctx) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(
				"com.vng.inputmethod.labankey");
		if (intent == null) {
			return false;
		} else {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ctx.startActivity(intent);
			return true;
		}
	}

	private static boolean isLabanKeyInstalled(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		boolean retval = false;
		// getApplicationInfo throws NameNotFoundException for an absent package, and that is
		// turned into false.
		try {
			pm.getApplicationInfo("com.vng.inputmethod.labankey", 0);
			retval = true;
		} catch (PackageManager.NameNotFoundException e) {
			retval = false;
		}
		return retval;
	}

	public final void openDownloadPage() {
		Intent in = new Intent(Intent.ACTION_VIEW);
		// If no app can handle the view intent, the exception is swallowed and nothing happens.
		try {
			in.setData(Uri.parse("http://l.123c.vn/d/labankey_gotv"));
			startActivity(in);
		} catch (ActivityNotFoundException err) {
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.up_decision);

		// When the package is missing, the button uses up_positive_button with
		// UpdateConfirmListener; otherwise it uses up_positive_button_open with
		// UpdateInstallListener.
		if (!isLabanKeyInstalled(this)) {
			// Positive
			builder.setPositiveButton(R.string.up_positive_button,
					new UpdateConfirmListener(this));
		} else {
			// Positive
			builder.setPositiveButton(R.string.up_positive_button_open,
					new UpdateInstallListener(this));
		}

		// Negative
		builder.setNegativeButton(R.string.up_negative_button,
				new UpdateCloseListener(this));
		builder.setOnCancelListener(new UpdateCancelListener(this));

		AlertDialog alert = builder.create();
		alert.show();

	}

}
