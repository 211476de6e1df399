/*
 * Builds an app.packet.handler.PacketDispatcher from six providers, one of which supplies the
 * app.service.PacketDispatcher, a different class with the same simple name. Through the component
 * every argument is a cached instance, so the dispatcher shares its PacketFactory, MessageService,
 * FeatureMask, GroupService and ContactBackup with the rest of the app.
 */
package app.di.factory;

import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;

import app.bitmask.FeatureMask;
import app.group.message.PacketFactory;
import app.service.ContactBackup;
import app.service.PacketDispatcher;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ChatSessionFactory implements javax.inject.Provider {
    public final AppModule module;

    // Supplies the app.service class, passed as the first constructor argument.
    public final javax.inject.Provider<PacketDispatcher> setupStateProvider;

    public final javax.inject.Provider<PacketFactory> chatRepositoryProvider;

    public final javax.inject.Provider<MessageService> messageServiceProvider;

    public final javax.inject.Provider<FeatureMask> accountStoreProvider;

    public final javax.inject.Provider<GroupService> groupServiceProvider;

    public final javax.inject.Provider<ContactBackup> sessionStateProvider;

    public ChatSessionFactory(AppModule module, javax.inject.Provider<PacketDispatcher> setupStateProvider,
        javax.inject.Provider<PacketFactory> chatRepositoryProvider,
        javax.inject.Provider<MessageService> messageServiceProvider,
        javax.inject.Provider<FeatureMask> accountStoreProvider, javax.inject.Provider<GroupService> groupServiceProvider,
        javax.inject.Provider<ContactBackup> sessionStateProvider) {
        this.module = module;
        this.setupStateProvider = setupStateProvider;
        this.chatRepositoryProvider = chatRepositoryProvider;
        this.messageServiceProvider = messageServiceProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.groupServiceProvider = groupServiceProvider;
        this.sessionStateProvider = sessionStateProvider;
    }

    @Override
    public Object get() {
        // Providers are resolved in this order. Under the component, the GroupService lookup can
        // itself build MessageService, the ApiClient and more on first use, and later lookups
        // reuse them.
        PacketDispatcher setupState = setupStateProvider.get();
        PacketFactory chatRepository = chatRepositoryProvider.get();
        MessageService messageService = messageServiceProvider.get();
        FeatureMask accountStore = accountStoreProvider.get();
        GroupService groupService = groupServiceProvider.get();
        ContactBackup sessionState = sessionStateProvider.get();
        // Arguments are matched by position to the six values above; reordering the locals needs
        // no change, but reordering this call does.
        app.packet.handler.PacketDispatcher chatSession = new app.packet.handler.PacketDispatcher(setupState, chatRepository, messageService, accountStore, groupService, sessionState);
        a0.K(chatSession, "Cannot return null from a non-@Nullable @Provides method");
        return chatSession;
    }
}
