/*
 * Makes a new MessageRepository on each get(). The component caches it for MessageService, the
 * MediaTransfer provider, the service and the app.
 */
package app.di.factory;

import app.data.MessageRepository;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SettingsStoreFactory implements javax.inject.Provider {
    public final AppModule module;

    public SettingsStoreFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        MessageRepository settingsStore = new MessageRepository();
        a0.K(settingsStore, "Cannot return null from a non-@Nullable @Provides method");
        return settingsStore;
    }
}
