package dortazo.ui;

import android.content.DialogInterface;

/**
 * Implements a do-nothing {@link DialogInterface.OnClickListener}.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
  /**
   * Clicking only lets the dialog dismiss itself.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    /* no op */
  }
}
