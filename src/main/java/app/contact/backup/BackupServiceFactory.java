/*
 * Provider that supplies the ContactBackup instance returned by the application component's
 * sessionState method; it is typed as Provider<ContactBackup>, so callers get the backup service
 * without a cast.
 */
package app.contact.backup;

import app.di.AppComponent;
import app.service.ContactBackup;

import k.a0.a0;

import javax.inject.Provider;

public class BackupServiceFactory implements Provider<ContactBackup> {

    public final AppComponent component;


    public BackupServiceFactory(AppComponent component) {
        this.component = component;

    }

    @Override
    public ContactBackup get() {
        ContactBackup contactBackup = component.sessionState();
        a0.K(contactBackup, "Cannot return null from a non-@Nullable component method");
        return contactBackup;
    }
}
