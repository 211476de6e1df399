/*
 * Result handler for photo removal: success tells the view type 0 with no Uri, and any text is
 * shown unchanged.
 */
package app.profile;

import app.listener.ValueListener;

public final class RemoveDpCallback implements ValueListener {
  public final ProfileEditPresenter presenter;

  public RemoveDpCallback(ProfileEditPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onValue(Object value) {
    this.presenter.view.onUpdateSucceeded(0, null);
  }

  @Override
  public void onText(String msg) {
    this.presenter.view.showMessage(msg);
  }
}
