/*
 * Listener for the update-contact request, following the same steps as AddContactCallback. Errors
 * go to AddContactPresenter.showError. A returned contact is renamed to the entered name, saved
 * and announced with the update message, and the contact list is refreshed before the screen
 * closes.
 */
package app.contact.add;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Contact;

import app.listener.ContactListener;

public class UpdateContactCallback implements ContactListener {
    public final AddContactPresenter presenter;
    public final String contactName;

    public UpdateContactCallback(AddContactPresenter presenter, String contactName) {
        this.presenter = presenter;
        this.contactName = contactName;
    }

    @Override
    public void onPositionSelected(int error) {
        AddContactPresenter.showError(presenter, error);
    }

    @Override
    public void onContactSelected(Contact contact) {
        contact.setContactName(contactName);
        contact.save();
        presenter.view.showMessage(R.string.main_contact_update);
        presenter.messageService.refreshContacts();
        presenter.view.close();
    }
}
