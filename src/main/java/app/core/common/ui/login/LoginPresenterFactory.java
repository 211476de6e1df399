/*
 * Supplies LoginPresenter to injection by joining a typed view provider with an untyped interactor
 * provider.
 */
package app.core.common.ui.login;

import app.service.LoginInteractor;
import app.ui.login.LoginPresenter;
import app.ui.login.LoginPresenter.LoginView;

import javax.inject.Provider;

/**
 * Each get call builds a new presenter over a new LoginInteractor.
 */
public final class LoginPresenterFactory implements Provider<LoginPresenter> {
  public final Provider<LoginView> viewProvider;
  /**
   * This provider is raw, so get casts its result to LoginInteractor, and a wrong type fails only
   * when a presenter is requested.
   */
  public final Provider interactorProvider;

  public LoginPresenterFactory(Provider<LoginView> viewProvider, Provider interactorProvider) {
    this.viewProvider = viewProvider;
    this.interactorProvider = interactorProvider;
  }

  @Override public LoginPresenter get() {
    return new LoginPresenter(viewProvider.get(), (LoginInteractor) interactorProvider.get());
  }
}
