/*
 * Carries the login view, fixed at construction, into the injection graph through
 * provideLoginView.
 */
package app.core.common.ui.login;

import app.ui.login.LoginPresenter.LoginView;

import dagger.Module;
import dagger.Provides;

@Module
public class LoginModule {
  public final LoginView view;

  public LoginModule(LoginView view) {
    this.view = view;
  }

  @Provides public LoginView provideLoginView() {
    return view;
  }
}
