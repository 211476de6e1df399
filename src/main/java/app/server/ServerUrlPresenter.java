/*
 * Holds the server URL view, plus the preference store and API client that the factory assigns
 * after construction.
 */
package app.server;

import com.gartanex.qtconnect.model.Account;

import app.data.PreferenceStore;
import app.network.ApiClient;

public final class ServerUrlPresenter {
  public PreferenceStore prefsHelper;
  public ApiClient bootTrapApi;
  public final ServerUrlView view;

  public ServerUrlPresenter(ServerUrlView mView) {
    this.view = mView;
  }

  /**
   * Ignores its argument and returns the shared Account.
   */
  public static final Account getAccount(ServerUrlPresenter presenter) {
    return Account.Companion.getInstance();
  }
}
