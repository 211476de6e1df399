/*
 * Wraps the PreferenceStore from its provider in a PreferenceWrapper. Through the component that
 * store is the one ContactBackup, activities and the app also use, and the service receives the
 * wrapper as its messageDispatcher.
 */
package app.di.factory;

import app.data.PreferenceStore;
import app.service.PreferenceWrapper;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PreferenceWrapperFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<PreferenceStore> prefsProvider;

    public PreferenceWrapperFactory(AppModule module, javax.inject.Provider<PreferenceStore> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public Object get() {
        // Resolved per call, so the store is built only when a wrapper is first needed.
        PreferenceStore prefs = prefsProvider.get();
        PreferenceWrapper preferenceWrapper = new PreferenceWrapper(prefs);
        a0.K(preferenceWrapper, "Cannot return null from a non-@Nullable @Provides method");
        return preferenceWrapper;
    }
}
