/*
 * Binds FeatureMask to the app component's accountStore(); a null result throws
 * NullPointerException in get.
 */
package app.core.common.ui.login;

import app.bitmask.FeatureMask;

import app.di.AppComponent;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkProvider implements Provider<FeatureMask> {
  public final AppComponent component;

  public NetworkProvider(AppComponent component) {
    this.component = component;
  }

  @Override public FeatureMask get() {
    return Preconditions.checkNotNull(component.accountStore(), "Cannot return null from a non-@Nullable component method");
  }
}
