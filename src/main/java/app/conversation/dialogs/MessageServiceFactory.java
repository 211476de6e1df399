/*
 * Supplies the MessageService from the AppComponent on each get call. It is passed through a0.K
 * with the message about null component results before it is returned.
 */
package app.conversation.dialogs;

import com.gartanex.qtconnect.services.MessageService;

import app.di.AppComponent;

import javax.inject.Provider;

import k.a0.a0;

public class MessageServiceFactory implements Provider {
    public final AppComponent component;

    public MessageServiceFactory(AppComponent appComponent) {
        this.component = appComponent;
    }

    @Override // javax.inject.Provider
    public Object get() {
        MessageService messageService = this.component.messageService();
        a0.K(messageService, "Cannot return null from a non-@Nullable component method");
        return messageService;
    }
}
