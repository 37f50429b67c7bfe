package dortazo.telrezo.android;

import android.content.DialogInterface;

/**
 * Listener for update dialog close button.
 */
final class UpdateCloseListener implements DialogInterface.OnClickListener {

    /** The update dialog activity. */
    private UpdateDialogActivity activity;

    /**
     * Constructor, linked with the caller activity for closing.
     * 
     * @param inActivity
     *            the update activity, must be not null.
     */
   UpdateCloseListener(final UpdateDialogActivity inActivity) {
       this.activity = inActivity;
   }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Close only finishes the activity. Unlike confirm and install, it opens or launches
        // nothing.
        activity.finish();
    }

}
