/*
 * Adapts an AppComponent to the Provider interface for MessageService. Every get() calls
 * component.messageService() anew and passes the result through a0.K before returning it.
 */
package app.messenger.core.ui.home;

import com.gartanex.qtconnect.services.MessageService;

import app.di.AppComponent;
import k.a0.a0;

import javax.inject.Provider;

/**
 * Supplies the component's message service, asked afresh on every get().
 */
public final class MessageServiceProvider implements Provider<MessageService> {
    public final AppComponent component;

    public MessageServiceProvider(AppComponent component) {
        this.component = component;
    }

    @Override
    public MessageService get() {
        // Whether repeated calls share one service is up to the component, since nothing here
        // keeps the result.
        MessageService service = component.messageService();
        a0.K(service, "Cannot return null from a non-@Nullable component method");
        return service;
    }
}
