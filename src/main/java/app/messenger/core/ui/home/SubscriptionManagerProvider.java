package app.messenger.core.ui.home;

import app.di.AppComponent;
import app.service.AmigoRequestHandler;
import k.a0.a0;

import javax.inject.Provider;

/**
 * Supplies the component's contact-request handler (syncController()), which resends a contact's
 * request from the main screen.
 */
public final class SubscriptionManagerProvider implements Provider<AmigoRequestHandler> {
    public final AppComponent component;

    public SubscriptionManagerProvider(AppComponent component) {
        this.component = component;
    }

    @Override
    public AmigoRequestHandler get() {
        AmigoRequestHandler handler = component.syncController();
        a0.K(handler, "Cannot return null from a non-@Nullable component method");
        return handler;
    }
}
