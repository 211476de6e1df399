/*
 * Builds a NotificationDispatcher from the Context and the MessageService. The component caches it
 * and injects it into the service through a Notifier-typed provider.
 */
package app.di.factory;

import android.content.Context;

import com.gartanex.qtconnect.services.MessageService;

import app.notify.NotificationDispatcher;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NotificationFactory implements javax.inject.Provider {
    public final AppModule module;

    public final javax.inject.Provider<Context> contextProvider;

    public final javax.inject.Provider<MessageService> messageServiceProvider;

    public NotificationFactory(AppModule module, javax.inject.Provider<Context> contextProvider,
        javax.inject.Provider<MessageService> messageServiceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.messageServiceProvider = messageServiceProvider;
    }

    // get() is declared to return Object, so the dispatcher's type is checked only where the value
    // is assigned, as in AppComponentImpl.injectService.
    @Override
    public Object get() {
        // The context comes from ApplicationFactory and is always the module's Application.
        Context context = contextProvider.get();
        MessageService messageService = messageServiceProvider.get();
        NotificationDispatcher notificationDispatcher = new NotificationDispatcher(context, messageService);
        a0.K(notificationDispatcher, "Cannot return null from a non-@Nullable @Provides method");
        return notificationDispatcher;
    }
}
