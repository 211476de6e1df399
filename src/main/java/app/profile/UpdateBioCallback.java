/*
 * Result handler for a bio update: success reports type 2 with no Uri, the text not_allowed
 * becomes a readable sentence, and other text passes through unchanged.
 */
package app.profile;

import app.listener.ValueListener;

public final class UpdateBioCallback implements ValueListener {
  public final ProfileEditPresenter presenter;

  public UpdateBioCallback(ProfileEditPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onValue(Object value) {
    this.presenter.view.onUpdateSucceeded(2, null);
  }

  @Override
  public void onText(String msg) {
    if ("not_allowed".equals(msg)) {
      this.presenter.view.showMessage("This feature is not allowed");
    } else {
      this.presenter.view.showMessage(msg);
    }

  }
}
