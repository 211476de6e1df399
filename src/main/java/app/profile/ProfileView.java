/*
 * Screen contract that the profile result callbacks report to.
 */
package app.profile;

import android.net.Uri;

import app.base.ToastDisplay;

public interface ProfileView extends ToastDisplay {
  /**
   * Type is 0 after photo removal, 1 after an upload with its Uri, and 2 after a bio update; the
   * Uri is null for 0 and 2.
   */
  void onUpdateSucceeded(int type, Uri uri);
  void showMessage(String message);
}
