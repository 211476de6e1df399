/*
 * Result handler for a profile photo upload that keeps the image's Uri so success can report type
 * 1 with it.
 */
package app.profile;

import android.net.Uri;

import app.listener.ValueListener;

public final class UploadDpCallback implements ValueListener {
  public final ProfileEditPresenter presenter;
  public final Uri uri;

  public UploadDpCallback(ProfileEditPresenter presenter, Uri uri) {
    this.presenter = presenter;
    this.uri = uri;
  }

  @Override
  public void onValue(Object value) {
    this.presenter.view.onUpdateSucceeded(1, this.uri);
  }

  @Override
  public void onText(String msg) {
    // Only the exact text not_allowed is replaced; any other text reaches the view unchanged.
    if ("not_allowed".equals(msg)) {
      this.presenter.view.showMessage("This feature is not allowed");
    } else {
      this.presenter.view.showMessage(msg);
    }
  }
}
