/*
 * Builds a CallManager around the PacketFactory from its provider. Through the component, that
 * PacketFactory is the one MessageService and the packet-handler dispatcher also hold, and the
 * component caches a single CallManager.
 */
package app.di.factory;

import app.group.message.PacketFactory;
import app.service.CallManager;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ChatStateFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<PacketFactory> chatRepositoryProvider;

    public ChatStateFactory(AppModule module, javax.inject.Provider<PacketFactory> chatRepositoryProvider) {
        this.module = module;
        this.chatRepositoryProvider = chatRepositoryProvider;
    }

    @Override
    public Object get() {
        // The PacketFactory is resolved here, so the FeatureMask behind it is built on first use
        // too.
        PacketFactory chatRepository = chatRepositoryProvider.get();
        CallManager callManager = new CallManager(chatRepository);
        a0.K(callManager, "Cannot return null from a non-@Nullable @Provides method");
        return callManager;
    }
}
