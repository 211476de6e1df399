/*
 * Builds an AmigoRequestHandler from MessageService, ContactBackup and ApiClient. Through the
 * component the ContactBackup was built with this same ApiClient, so the handler and ContactBackup
 * work over one client.
 */
package app.di.factory;

import com.gartanex.qtconnect.services.MessageService;

import app.network.ApiClient;
import app.service.AmigoRequestHandler;
import app.service.ContactBackup;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SyncServiceFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<MessageService> messageServiceProvider;

    public final javax.inject.Provider<ContactBackup> sessionStateProvider;

    public final javax.inject.Provider<ApiClient> authSessionProvider;

    public SyncServiceFactory(AppModule module, javax.inject.Provider<MessageService> messageServiceProvider,
        javax.inject.Provider<ContactBackup> sessionStateProvider, javax.inject.Provider<ApiClient> authSessionProvider) {
        this.module = module;
        this.messageServiceProvider = messageServiceProvider;
        this.sessionStateProvider = sessionStateProvider;
        this.authSessionProvider = authSessionProvider;
    }

    @Override
    public Object get() {
        MessageService messageService = messageServiceProvider.get();
        // Under the component, resolving ContactBackup first can build the ApiClient and
        // PreferenceStore; the ApiClient lookup below then returns the same cached instance.
        ContactBackup sessionState = sessionStateProvider.get();
        ApiClient authSession = authSessionProvider.get();
        // The handler takes MessageService, ContactBackup and then ApiClient, matching this
        // factory's constructor order.
        AmigoRequestHandler syncController = new AmigoRequestHandler(messageService, sessionState, authSession);
        a0.K(syncController, "Cannot return null from a non-@Nullable @Provides method");
        return syncController;
    }
}
