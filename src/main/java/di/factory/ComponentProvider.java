/*
 * Supplies MessageRepository to the injection graph by reading settingsStore() from the
 * AppComponent on each get() call and passing the result, with a null message, to a0.K before
 * returning it.
 */
package di.factory;

import app.data.MessageRepository;
import app.di.AppComponent;

import k.a0.a0;

import javax.inject.Provider;

public class ComponentProvider implements Provider<MessageRepository> {
    public final AppComponent component;

    public ComponentProvider(AppComponent component) {
        this.component = component;
    }

    @Override
    public MessageRepository get() {
        MessageRepository intendedComponent
                = component.settingsStore();
        a0.K(intendedComponent, "Cannot return null from a non-@Nullable component method");
        return intendedComponent;
    }
}
