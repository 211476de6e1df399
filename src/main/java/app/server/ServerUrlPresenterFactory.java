/*
 * Builds a new ServerUrlPresenter on each get(): the view goes to the constructor, and the
 * preference store and API client are then filled in from their providers.
 */
package app.server;

import app.data.PreferenceStore;
import app.network.ApiClient;

import javax.inject.Provider;

public final class ServerUrlPresenterFactory implements Provider<ServerUrlPresenter> {
  public final Provider<ServerUrlView> viewProvider;
  public final Provider<PreferenceStore> prefsHelperProvider;
  public final Provider<ApiClient> bootTrapApiProvider;

  public ServerUrlPresenterFactory(Provider<ServerUrlView> viewProvider,
                                   Provider<PreferenceStore> prefsHelperProvider,
                                   Provider<ApiClient> bootTrapApiProvider) {
    this.viewProvider = viewProvider;
    this.prefsHelperProvider = prefsHelperProvider;
    this.bootTrapApiProvider = bootTrapApiProvider;
  }

  @Override public ServerUrlPresenter get() {
    ServerUrlView view = viewProvider.get();
    ServerUrlPresenter serverUrlPresenter = new ServerUrlPresenter(view);
    // Both fields are set before the presenter is returned; BootTrapCallback reads prefsHelper, so
    // a presenter made any other way must set it first.
    serverUrlPresenter.prefsHelper = prefsHelperProvider.get();
    serverUrlPresenter.bootTrapApi = bootTrapApiProvider.get();
    return serverUrlPresenter;
  }
}
