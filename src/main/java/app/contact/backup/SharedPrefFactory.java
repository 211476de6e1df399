/*
 * Provider that supplies the PreferenceStore returned by the application component's
 * preferenceStore method. This is the type ContactBackupPresenter.getSharedPref returns and the
 * backup callbacks write flags through; each get queries the component again.
 */
package app.contact.backup;

import app.data.PreferenceStore;
import app.di.AppComponent;

import k.a0.a0;

import javax.inject.Provider;

public class SharedPrefFactory implements Provider<PreferenceStore> {

    public final AppComponent component;


    public SharedPrefFactory(AppComponent component) {
        this.component = component;

    }

    @Override
    public PreferenceStore get() {
        PreferenceStore preferenceStore = component.preferenceStore();
        a0.K(preferenceStore, "Cannot return null from a non-@Nullable component method");
        return preferenceStore;
    }
}
