/*
 * Builds a MessageEncryptor around the FeatureMask from its provider on each get(). Through the
 * component this is the same mask given to PacketFactory, and the component caches a single
 * encryptor for MessageService.
 */
package app.di.factory;

import app.bitmask.FeatureMask;
import app.group.message.MessageEncryptor;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MessageRepositoryFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<FeatureMask> accountStoreProvider;

    public MessageRepositoryFactory(AppModule module,
        javax.inject.Provider<FeatureMask> accountStoreProvider) {
        this.module = module;
        this.accountStoreProvider = accountStoreProvider;
    }

    @Override
    public Object get() {
        // Resolving the mask inside get() defers building it until an encryptor is first needed.
        FeatureMask accountStore = accountStoreProvider.get();
        MessageEncryptor messageRepository = new MessageEncryptor(accountStore);
        a0.K(messageRepository, "Cannot return null from a non-@Nullable @Provides method");
        return messageRepository;
    }
}
