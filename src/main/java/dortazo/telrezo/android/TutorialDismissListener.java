package dortazo.telrezo.android;

import android.content.DialogInterface;

/**
 * Listener for tutorial dialog.
 */
final class TutorialDismissListener
            implements DialogInterface.OnClickListener {

    /**
     * Sets the activity.
     * 
     * @param activity
     *            the new activity
     */
    TutorialDismissListener(final TutorialActivity activity) {
    }

    /**
     * The activity argument is not kept. A click only dismisses the dialog.
     */
    @Override
    public final void onClick(final DialogInterface dialog, 
            final int id) {
        dialog.dismiss();
    }

}
