/*
 * Dialog button handler that cancels the dialog it is attached to, whatever button was pressed.
 */
package app.profile;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
  /**
   * Holds no state, so this one instance can be reused for any dialog.
   */
  public static final CancelDialogListener INSTANCE = new CancelDialogListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
