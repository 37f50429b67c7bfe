package dortazo.telrezo.android;

import android.content.DialogInterface;

/**
 * Listen for user agreement to upgrade process.
 */
final class UpdateConfirmListener implements DialogInterface.OnClickListener {

    /** The update dialog activity. */
    private UpdateDialogActivity activity;

    /**
     * Constructor, linked with update dialog activity.
     * 
     * @param inActivity
     *            the update activity
     */
    UpdateConfirmListener(final UpdateDialogActivity inActivity) {
        this.activity = inActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Opens the download page first and then finishes the activity, whatever the which
        // argument holds.
        activity.openDownloadPage();
        activity.finish();
    }

}
