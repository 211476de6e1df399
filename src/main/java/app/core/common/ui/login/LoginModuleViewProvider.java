/*
 * Takes the login view from LoginModule on each get; a null view throws NullPointerException here
 * instead of being injected.
 */
package app.core.common.ui.login;

import app.ui.login.LoginPresenter.LoginView;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginModuleViewProvider implements Provider<LoginView> {
  public final LoginModule module;

  public LoginModuleViewProvider(LoginModule module) {
    this.module = module;
  }

  @Override public LoginView get() {
    return Preconditions.checkNotNull(module.provideLoginView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
