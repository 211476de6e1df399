/*
 * Provider that supplies the MessageService returned by the application component's messageService
 * method, the service AddContactPresenter uses to refresh contacts; each get asks the component
 * again instead of caching.
 */
package app.contact.add;

import com.gartanex.qtconnect.services.MessageService;

import app.di.AppComponent;

import k.a0.a0;

import javax.inject.Provider;

public class MessageServiceFactory implements Provider {

    public final AppComponent component;


    public MessageServiceFactory(AppComponent component) {
        this.component = component;

    }

    @Override
    public Object get() {
        MessageService messageService = component.messageService();
        a0.K(messageService, "Cannot return null from a non-@Nullable component method");
        return messageService;
    }
}
