/*
 * Builds MessageService from PacketFactory, MessageEncryptor, MessageRepository, KeyUpdater and
 * FeatureMask providers. Through the component the PacketFactory and MessageEncryptor were
 * themselves built from the same FeatureMask passed last here, so all three share one mask. The
 * fields are named for other roles; the provider types show what each supplies.
 */
package app.di.factory;

import com.gartanex.qtconnect.services.MessageService;

import app.bitmask.FeatureMask;
import app.data.MessageRepository;
import app.group.message.MessageEncryptor;
import app.group.message.PacketFactory;
import app.service.KeyUpdater;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MessageServiceFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<PacketFactory> chatRepositoryProvider;

    // Supplies a MessageEncryptor, the second constructor argument.
    public final javax.inject.Provider<MessageEncryptor> messageRepositoryProvider;

    // Supplies a MessageRepository, the third constructor argument.
    public final javax.inject.Provider<MessageRepository> settingsStoreProvider;

    public final javax.inject.Provider<KeyUpdater> serviceRegistryProvider;

    public final javax.inject.Provider<FeatureMask> accountStoreProvider;

    public MessageServiceFactory(AppModule module,
        javax.inject.Provider<PacketFactory> chatRepositoryProvider,
        javax.inject.Provider<MessageEncryptor> messageRepositoryProvider,
        javax.inject.Provider<MessageRepository> settingsStoreProvider,
        javax.inject.Provider<KeyUpdater> serviceRegistryProvider,
        javax.inject.Provider<FeatureMask> accountStoreProvider) {
        this.module = module;
        this.chatRepositoryProvider = chatRepositoryProvider;
        this.messageRepositoryProvider = messageRepositoryProvider;
        this.settingsStoreProvider = settingsStoreProvider;
        this.serviceRegistryProvider = serviceRegistryProvider;
        this.accountStoreProvider = accountStoreProvider;
    }

    @Override
    public Object get() {
        // Resolving the PacketFactory first can build the FeatureMask; the later FeatureMask
        // lookup then returns that same cached instance.
        PacketFactory chatRepository = chatRepositoryProvider.get();
        MessageEncryptor messageRepository = messageRepositoryProvider.get();
        MessageRepository settingsStore = settingsStoreProvider.get();
        KeyUpdater serviceRegistry = serviceRegistryProvider.get();
        FeatureMask accountStore = accountStoreProvider.get();
        // Arguments are passed by position in the order fetched above.
        MessageService messageService = new MessageService(chatRepository, messageRepository, settingsStore, serviceRegistry, accountStore);
        a0.K(messageService, "Cannot return null from a non-@Nullable @Provides method");
        return messageService;
    }
}
