package dortazo.telrezo.android;

import android.content.DialogInterface;

/**
 * Listener for the install button of update dialog.
 */
final class UpdateInstallListener implements DialogInterface.OnClickListener {

   /** The update dialog activity. */
   private UpdateDialogActivity activity;

   /**
    * Constructor, link to activity for closing.
    * 
    * @param inActivity
    *            the Activity instance
    */
   UpdateInstallListener(final UpdateDialogActivity inActivity) {
       this.activity = inActivity;
   }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
       // launchLabanKey is static and receives the activity as its argument. The activity finishes
       // afterwards, whichever button was pressed.
       UpdateDialogActivity.launchLabanKey(this.activity);
       this.activity.finish();
   }

}
