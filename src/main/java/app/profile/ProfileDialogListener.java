/*
 * Dialog button handler that dismisses the dialog and then calls
 * ProfileEditActivity.openAppSettings for the activity it was built with.
 */
package app.profile;

import android.content.DialogInterface;

import com.gartanex.qtconnect.ui.profile.ProfileEditActivity;

public final class ProfileDialogListener implements DialogInterface.OnClickListener {
  public final ProfileEditActivity activity;

  public ProfileDialogListener(ProfileEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    ProfileEditActivity.openAppSettings(activity);
  }
}
