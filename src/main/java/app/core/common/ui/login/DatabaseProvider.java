/*
 * Binds KeyUpdater to the app component's serviceRegistry(), asking the component again on each
 * get.
 */
package app.core.common.ui.login;

import app.service.KeyUpdater;

import app.di.AppComponent;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseProvider implements Provider<KeyUpdater> {
  public final AppComponent component;

  public DatabaseProvider(AppComponent component) {
    this.component = component;
  }

  @Override public KeyUpdater get() {
    // A null result throws NullPointerException here instead of being injected.
    return Preconditions.checkNotNull(component.serviceRegistry(), "Cannot return null from a non-@Nullable component method");
  }
}
