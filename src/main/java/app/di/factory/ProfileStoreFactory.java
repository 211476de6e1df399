/*
 * Builds a FileTransferManager around the app.service.PacketDispatcher from its provider. Through
 * the component that dispatcher is the instance GroupService, the packet-handler dispatcher and
 * the app also hold.
 */
package app.di.factory;

import app.service.PacketDispatcher;
import app.transfer.FileTransferManager;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ProfileStoreFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<PacketDispatcher> setupStateProvider;

    public ProfileStoreFactory(AppModule module, javax.inject.Provider<PacketDispatcher> setupStateProvider) {
        this.module = module;
        this.setupStateProvider = setupStateProvider;
    }

    @Override
    public Object get() {
        // Under the component this returns the cached dispatcher, so every consumer shares one
        // instance.
        PacketDispatcher setupState = setupStateProvider.get();
        FileTransferManager profileStore = new FileTransferManager(setupState);
        a0.K(profileStore, "Cannot return null from a non-@Nullable @Provides method");
        return profileStore;
    }
}
