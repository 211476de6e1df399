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
public final class SessionStateFactory implements p.a.a {
    public final AppModule module;

    public final p.a.a<ApiClient> authSessionProvider;

    public final p.a.a<PreferenceStore> prefsProvider;

    // Both providers are stored unresolved and are read only in get().
    public SessionStateFactory(AppModule module, p.a.a<ApiClient> authSessionProvider,
        p.a.a<PreferenceStore> prefsProvider) {
        this.module = module;
        this.authSessionProvider = authSessionProvider;
        this.prefsProvider = prefsProvider;
    }

    // Builds a new ContactBackup on every call. The ApiClient is fetched before the store, and the
    // constructor takes them in that same order.
    @Override
    public Object get() {
        ApiClient authSession = authSessionProvider.get();
        PreferenceStore prefs = prefsProvider.get();
        ContactBackup sessionState = new ContactBackup(authSession, prefs);
        a0.K(sessionState, "Cannot return null from a non-@Nullable @Provides method");
        return sessionState;
    }
}
