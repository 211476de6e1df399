/*
 * Supplies MessageService to the injection graph by calling messageService() on the AppComponent
 * on each get() and passing the result, with a null message, to a0.K before returning it.
 */
package di.factory;

import com.gartanex.qtconnect.services.MessageService;

import app.di.AppComponent;

import k.a0.a0;

import javax.inject.Provider;

public class MessageServiceProvider implements Provider<MessageService> {
    public final AppComponent component;

    public MessageServiceProvider(AppComponent component) {
        this.component = component;
    }

    @Override
    public MessageService get() {
        MessageService intendedComponent
                = component.messageService();
        a0.K(intendedComponent, "Cannot return null from a non-@Nullable component method");
        return intendedComponent;
    }
}
