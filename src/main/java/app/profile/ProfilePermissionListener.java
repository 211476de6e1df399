/*
 * Handles a multi-permission request for the profile edit activity: the image picker opens when
 * every permission is granted, and a permission dialog appears when any permission is permanently
 * denied.
 */
package app.profile;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.gartanex.qtconnect.ui.profile.ProfileEditActivity;

import java.util.List;

public final class ProfilePermissionListener implements MultiplePermissionsListener {
  public final ProfileEditActivity activity;

  public ProfilePermissionListener(ProfileEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPermissionRationaleShouldBeShown(
      List<PermissionRequest> permissions, PermissionToken token) {
    // Continues the request at once without showing the user a rationale.
    token.continuePermissionRequest();
  }

  @Override
  public void onPermissionsChecked(MultiplePermissionsReport report) {
    if (report.areAllPermissionsGranted()) {
      ProfileEditActivity.showImagePicker(activity);
    }
    // Tested on its own rather than as an else of the grant check.
    if (report.isAnyPermissionPermanentlyDenied()) {
      ProfileEditActivity.showPermissionDialog(activity);
    }
  }
}
