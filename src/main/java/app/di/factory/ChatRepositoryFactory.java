/*
 * Builds a PacketFactory around the FeatureMask from its provider on each get(). Through the
 * component that mask is the shared instance, so PacketFactory, MessageEncryptor and the services
 * see one mask.
 */
package app.di.factory;

import app.bitmask.FeatureMask;
import app.group.message.PacketFactory;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ChatRepositoryFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<FeatureMask> accountStoreProvider;

    public ChatRepositoryFactory(AppModule module, javax.inject.Provider<FeatureMask> accountStoreProvider) {
        this.module = module;
        this.accountStoreProvider = accountStoreProvider;
    }

    @Override
    public Object get() {
        // The mask is resolved inside get(), not in the constructor, so it is built only when a
        // PacketFactory is first needed.
        FeatureMask accountStore = accountStoreProvider.get();
        PacketFactory chatRepository = new PacketFactory(accountStore);
        a0.K(chatRepository, "Cannot return null from a non-@Nullable @Provides method");
        return chatRepository;
    }
}
