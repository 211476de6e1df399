/*
 * Provider that returns the view held by ContactBackupViewModule; since the module stores a single
 * view, every get yields that same object.
 */
package app.contact.backup;

import k.a0.a0;

import javax.inject.Provider;

public final class ContactBackupViewFactory implements Provider<ContactBackupView> {
    public final ContactBackupViewModule module;

    public ContactBackupViewFactory(ContactBackupViewModule module) {
        this.module = module;
    }

    @Override
    public ContactBackupView get() {
        ContactBackupView view = module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }
}
