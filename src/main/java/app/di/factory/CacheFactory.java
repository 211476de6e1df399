/*
 * Makes a new GroupMessageEncoder on each get(). The component caches the first one, so
 * GroupServiceFactory and the service receive a single shared encoder.
 */
package app.di.factory;

import app.group.message.GroupMessageEncoder;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CacheFactory implements javax.inject.Provider {
    public final AppModule module;

    public CacheFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        GroupMessageEncoder localCache = new GroupMessageEncoder();
        a0.K(localCache, "Cannot return null from a non-@Nullable @Provides method");
        return localCache;
    }
}
