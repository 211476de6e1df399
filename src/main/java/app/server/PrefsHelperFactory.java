/*
 * Supplies the PreferenceStore held by the app component and throws a NullPointerException when
 * asked if it is null, rather than failing later when used.
 */
package app.server;

import app.data.PreferenceStore;
import app.di.AppComponent;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public class PrefsHelperFactory implements Provider<PreferenceStore> {
  public final AppComponent component;

  public PrefsHelperFactory(AppComponent component) {
    this.component = component;
  }

  @Override public PreferenceStore get() {
    PreferenceStore preferenceStore = component.preferenceStore();
    Preconditions.checkNotNull(preferenceStore, "Cannot return null from a non-@Nullable component method");
    return preferenceStore;
  }
}
