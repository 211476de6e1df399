/*
 * Builds a ContactBackup from the ApiClient and the PreferenceStore. Through the component both
 * are shared instances, and the resulting ContactBackup is itself passed to AmigoRequestHandler
 * and the packet-handler dispatcher.
 */
package app.di.factory;

import app.data.PreferenceStore;
import app.network.ApiClient;
import app.service.ContactBackup;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SessionStateFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<ApiClient> authSessionProvider;

    public final javax.inject.Provider<PreferenceStore> prefsProvider;

    public SessionStateFactory(AppModule module, javax.inject.Provider<ApiClient> authSessionProvider,
        javax.inject.Provider<PreferenceStore> prefsProvider) {
        this.module = module;
        this.authSessionProvider = authSessionProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public Object get() {
        // Lookups happen per call; under the component each returns the cached ApiClient or
        // PreferenceStore.
        ApiClient authSession = authSessionProvider.get();
        PreferenceStore prefs = prefsProvider.get();
        // The ApiClient comes first and the store second, matching the ContactBackup constructor's
        // order.
        ContactBackup sessionState = new ContactBackup(authSession, prefs);
        a0.K(sessionState, "Cannot return null from a non-@Nullable @Provides method");
        return sessionState;
    }
}
