/*
 * Provider that supplies the AmigoRequestHandler returned by the application component's
 * syncController method; each get asks the component again and keeps no copy of its own.
 */
package app.contact.add;

import app.di.AppComponent;
import app.service.AmigoRequestHandler;

import k.a0.a0;

import javax.inject.Provider;

public class ContactServiceFactory implements Provider {

    public final AppComponent component;


    public ContactServiceFactory(AppComponent component) {
        this.component = component;

    }

    @Override
    public Object get() {
        AmigoRequestHandler amigoRequestHandler = component.syncController();
        a0.K(amigoRequestHandler, "Cannot return null from a non-@Nullable component method");
        return amigoRequestHandler;
    }
}
