/*
 * Supplies a MessageRepository for injection by calling the app component's settingsStore(). The
 * result goes to a0.K with a null-return message before it is returned unchanged.
 */
package app.creategroup.internal;

import app.data.MessageRepository;
import app.di.AppComponent;

import javax.inject.Provider;

import k.a0.a0;

public class DatabaseHelperProvider implements Provider<MessageRepository> {
    public final AppComponent component;

    public DatabaseHelperProvider(AppComponent appComponent) {
        this.component = appComponent;
    }

    public MessageRepository get() {
        MessageRepository databaseHelper = this.component.settingsStore();
        a0.K(databaseHelper, "Cannot return null from a non-@Nullable component method");
        return databaseHelper;
    }
}
