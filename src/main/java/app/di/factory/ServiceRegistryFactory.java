/*
 * Makes a new KeyUpdater on each get(). The component caches it, so MessageService and the
 * serviceRegistry() accessor share that one instance.
 */
package app.di.factory;

import app.service.KeyUpdater;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ServiceRegistryFactory implements javax.inject.Provider {
    public final AppModule module;

    public ServiceRegistryFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        KeyUpdater serviceRegistry = new KeyUpdater();
        a0.K(serviceRegistry, "Cannot return null from a non-@Nullable @Provides method");
        return serviceRegistry;
    }
}
