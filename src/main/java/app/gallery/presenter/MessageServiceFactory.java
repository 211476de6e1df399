/*
 * Supplies the MessageService returned by the app component's messageService. get passes it to
 * a0.K together with a null-return message before returning it, and asks the component again on
 * each call.
 */
package app.gallery.presenter;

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
        MessageService service = component.messageService();
        a0.K(service, "Cannot return null from a non-@Nullable component method");
        return service;
    }
}
