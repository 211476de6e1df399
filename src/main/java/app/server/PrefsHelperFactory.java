package app.server;

import app.data.PreferenceStore;
import app.di.AppComponent;

import common.util.FileUtils;

import javax.inject.Provider;

public class PrefsHelperFactory implements Provider {
  public final AppComponent component;

  public PrefsHelperFactory(AppComponent component) {
    this.component = component;
  }

  /**
   * Supplies the component's PreferenceStore to ServerUrlPresenter. A null store is rejected here
   * by requireNonNull.
   */
  @Override public Object get() {
    PreferenceStore preferenceStore = component.preferenceStore();
    FileUtils.requireNonNull(preferenceStore, "Cannot return null from a non-@Nullable component method");
    return preferenceStore;
  }
}
