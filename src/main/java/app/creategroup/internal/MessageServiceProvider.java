/*
 * Supplies the MessageService for injection from the app component's messageService(). The value
 * goes to a0.K with a null-return message before it is returned unchanged.
 */
package app.creategroup.internal;

import com.gartanex.qtconnect.services.MessageService;

import app.di.AppComponent;

import javax.inject.Provider;

import k.a0.a0;

public class MessageServiceProvider implements Provider<MessageService> {
    public final AppComponent component;

    public MessageServiceProvider(AppComponent appComponent) {
        this.component = appComponent;
    }

    public MessageService get() {
        MessageService messageService = this.component.messageService();
        a0.K(messageService, "Cannot return null from a non-@Nullable component method");
        return messageService;
    }
}
