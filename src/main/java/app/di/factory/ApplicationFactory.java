/*
 * Supplies the module's Application as the component's Context. Each get() returns the same stored
 * object, which is why the component stores this provider without caching.
 */
package app.di.factory;

import android.app.Application;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ApplicationFactory implements javax.inject.Provider {
    public final AppModule module;

    public ApplicationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        Application application = module.application;
        a0.K(application, "Cannot return null from a non-@Nullable @Provides method");
        return application;
    }
}
