/*
 * Keeps the backup screen's view so ContactBackupViewFactory can return it.
 */
package app.contact.backup;

public class ContactBackupViewModule {

    public final ContactBackupView view;

    public ContactBackupViewModule(ContactBackupView view) {

        this.view = view;
    }
}
