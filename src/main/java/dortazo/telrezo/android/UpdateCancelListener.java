package dortazo.telrezo.android;

import android.content.DialogInterface;

/**
 * Listener for device's return button for close update dialog.
 */
final class UpdateCancelListener implements DialogInterface.OnCancelListener {

    /** The update dialog activity. */
    private UpdateDialogActivity activity;
    
    /**
     * Constructor, linked with activity for closing when dialog is dismissed.
     * 
     * @param inActivity
     *            the Activity which create dialog
     */
    UpdateCancelListener(final UpdateDialogActivity inActivity) {
        this.activity = inActivity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancel, for example by the device's back button, dismisses the dialog and then finishes
        // the activity, just like the close button.
        dialog.dismiss();
        activity.finish();
    }

}
