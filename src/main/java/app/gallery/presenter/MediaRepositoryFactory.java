/*
 * Supplies the MessageRepository returned by the app component's settingsStore. get passes it to
 * a0.K together with a null-return message before returning it, and asks the component again on
 * each call.
 */
package app.gallery.presenter;

import app.data.MessageRepository;
import app.di.AppComponent;

import k.a0.a0;

import javax.inject.Provider;

public class MediaRepositoryFactory implements Provider {
    public final AppComponent component;

    public MediaRepositoryFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        MessageRepository repository = component.settingsStore();
        a0.K(repository, "Cannot return null from a non-@Nullable component method");
        return repository;
    }
}
