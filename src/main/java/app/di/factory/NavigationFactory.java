/*
 * Makes a new FileSendService on each get(). The component caches the first one, which
 * navigationState() returns and the service receives as its workerThread.
 */
package app.di.factory;

import app.service.FileSendService;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NavigationFactory implements javax.inject.Provider {
    public final AppModule module;

    public NavigationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        FileSendService navigationState = new FileSendService();
        a0.K(navigationState, "Cannot return null from a non-@Nullable @Provides method");
        return navigationState;
    }
}
