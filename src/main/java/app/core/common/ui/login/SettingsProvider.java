/*
 * Binds MessageRepository to the app component's settingsStore(); a null result throws
 * NullPointerException in get, which asks the component again each time.
 */
package app.core.common.ui.login;

import app.data.MessageRepository;

import app.di.AppComponent;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsProvider implements Provider<MessageRepository> {
  public final AppComponent component;

  public SettingsProvider(AppComponent component) {
    this.component = component;
  }

  @Override public MessageRepository get() {
    return Preconditions.checkNotNull(component.settingsStore(), "Cannot return null from a non-@Nullable component method");
  }
}
