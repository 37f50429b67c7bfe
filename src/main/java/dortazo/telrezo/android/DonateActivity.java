/*
 * Shows the donate layout as a standalone activity and does nothing beyond setting its content
 * view.
 */
package dortazo.telrezo.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand alone activity for donate dialog.
 */
public final class DonateActivity extends Activity {

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.donate);
	}
}
