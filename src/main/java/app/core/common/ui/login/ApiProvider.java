/*
 * Binds ContactBackup to the app component's sessionState(), asking the component again on each
 * get.
 */
package app.core.common.ui.login;

import app.service.ContactBackup;

import app.di.AppComponent;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiProvider implements Provider<ContactBackup> {
  public final AppComponent component;

  public ApiProvider(AppComponent component) {
    this.component = component;
  }

  @Override public ContactBackup get() {
    // A null result throws NullPointerException here instead of being injected.
    return Preconditions.checkNotNull(component.sessionState(), "Cannot return null from a non-@Nullable component method");
  }
}
