/*
 * Typed provider that returns the AmigoRequestHandler from the application component's
 * syncController method, the same source ContactServiceFactory uses on the add-contact side;
 * nothing is cached between calls.
 */
package app.contact.backup;

import app.di.AppComponent;
import app.service.AmigoRequestHandler;

import k.a0.a0;

import javax.inject.Provider;

public class ContactServiceProviderFactory implements Provider<AmigoRequestHandler> {

    public final AppComponent component;


    public ContactServiceProviderFactory(AppComponent component) {
        this.component = component;

    }

    @Override
    public AmigoRequestHandler get() {
        AmigoRequestHandler amigoRequestHandler = component.syncController();
        a0.K(amigoRequestHandler, "Cannot return null from a non-@Nullable component method");
        return amigoRequestHandler;
    }
}
