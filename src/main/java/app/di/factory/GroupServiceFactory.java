/*
 * Builds GroupService from five providers: MessageService, ApiClient, GroupMessageEncoder, the
 * app.service.PacketDispatcher and FeatureMask. Through the component all five are cached
 * instances, so the service shares them with MessageService, ContactBackup, the file transfer
 * manager and the packet-handler dispatcher.
 */
package app.di.factory;

import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;

import app.bitmask.FeatureMask;
import app.group.message.GroupMessageEncoder;
import app.network.ApiClient;
import app.service.PacketDispatcher;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GroupServiceFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<MessageService> messageServiceProvider;

    public final javax.inject.Provider<ApiClient> authSessionProvider;

    public final javax.inject.Provider<GroupMessageEncoder> localCacheProvider;

    public final javax.inject.Provider<PacketDispatcher> setupStateProvider;

    public final javax.inject.Provider<FeatureMask> accountStoreProvider;

    public GroupServiceFactory(AppModule module, javax.inject.Provider<MessageService> messageServiceProvider,
        javax.inject.Provider<ApiClient> authSessionProvider, javax.inject.Provider<GroupMessageEncoder> localCacheProvider,
        javax.inject.Provider<PacketDispatcher> setupStateProvider,
        javax.inject.Provider<FeatureMask> accountStoreProvider) {
        this.module = module;
        this.messageServiceProvider = messageServiceProvider;
        this.authSessionProvider = authSessionProvider;
        this.localCacheProvider = localCacheProvider;
        this.setupStateProvider = setupStateProvider;
        this.accountStoreProvider = accountStoreProvider;
    }

    @Override
    public Object get() {
        // The MessageService lookup can build PacketFactory, MessageEncryptor and FeatureMask on
        // first use; the FeatureMask fetched later is then the same one.
        MessageService messageService = messageServiceProvider.get();
        ApiClient authSession = authSessionProvider.get();
        GroupMessageEncoder cache = localCacheProvider.get();
        PacketDispatcher setupState = setupStateProvider.get();
        FeatureMask accountStore = accountStoreProvider.get();
        // GroupService takes the encoder before the ApiClient, unlike this factory's constructor,
        // so these arguments must keep this positional order.
        GroupService groupService = new GroupService(messageService, cache, authSession, setupState, accountStore);
        a0.K(groupService, "Cannot return null from a non-@Nullable @Provides method");
        return groupService;
    }
}
