/*
 * Builds a PreferenceStore over the application's default SharedPreferences. The component caches
 * it, so one store, and one initialization log line, serves every consumer.
 */
package app.di.factory;

import android.preference.PreferenceManager;

import app.data.PreferenceStore;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PreferenceStoreFactory implements javax.inject.Provider {
    public final AppModule module;

    public PreferenceStoreFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        // Reads module.application, so the module must hold the Application before the first
        // get().
        PreferenceStore preferenceStore = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(module.application));
        a0.K(preferenceStore, "Cannot return null from a non-@Nullable @Provides method");
        return preferenceStore;
    }
}
