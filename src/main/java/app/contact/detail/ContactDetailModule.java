/*
 * Holds the contact detail view so that ContactDetailViewFactory can hand it out.
 */
package app.contact.detail;

import android.content.Context;

public class ContactDetailModule {
    public final ContactDetailView view;

    public ContactDetailModule(ContactDetailView contactDetailView, Context context) {
        this.view = contactDetailView;
    }
}
