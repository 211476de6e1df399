/*
 * Provider that supplies the MessageRepository returned by the application component's
 * settingsStore method; the class keeps only the component, so each get call queries it afresh.
 */
package app.contact.add;

import app.data.MessageRepository;
import app.di.AppComponent;

import k.a0.a0;

import javax.inject.Provider;

public class PrefsProviderFactory implements Provider {

    public final AppComponent component;


    public PrefsProviderFactory(AppComponent component) {
        this.component = component;

    }

    @Override
    public Object get() {
        MessageRepository settingsStore = component.settingsStore();
        a0.K(settingsStore, "Cannot return null from a non-@Nullable component method");
        return settingsStore;
    }
}
