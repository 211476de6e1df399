/*
 * A shared click listener that dismisses the dialog for any button and ignores which button was
 * pressed.
 */
package app.group.details;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {

  public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
