/*
 * Supplies a MessageRepository on each get call by calling the AppComponent's settingsStore
 * method. The result is passed through a0.K with the message about null component results before
 * it is returned.
 */
package app.contact.detail;

import app.data.MessageRepository;

import app.di.AppComponent;

import javax.inject.Provider;

import k.a0.a0;

public class ConversationRepositoryProvider implements Provider {
    public final AppComponent component;

    public ConversationRepositoryProvider(AppComponent appComponent) {
        this.component = appComponent;
    }

    @Override // javax.inject.Provider
    public Object get() {
        MessageRepository settingsStore = this.component.settingsStore();
        a0.K(settingsStore, "Cannot return null from a non-@Nullable component method");
        return settingsStore;
    }
}
