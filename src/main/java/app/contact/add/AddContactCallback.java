/*
 * Listener for the add-contact request. It sends a failure code to AddContactPresenter.showError.
 * On success it names and saves the returned contact, refreshes the contact list and closes the
 * screen.
 */
package app.contact.add;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Contact;

import app.listener.ContactListener;

public class AddContactCallback implements ContactListener {

    public final AddContactPresenter presenter;
    public final String contactName;

    public AddContactCallback(AddContactPresenter presenter, String contactName) {
        this.presenter = presenter;
        this.contactName = contactName;
    }

    @Override
    public void onPositionSelected(int error) {
        AddContactPresenter.showError(presenter,error);
    }

    @Override
    public void onContactSelected(Contact contact) {
        presenter.view.hideLoading();
        // The name the user typed, held since construction, replaces whatever name the returned
        // contact carries, before save persists it.
        contact.setContactName(contactName);
        contact.save();
        presenter.view.showMessage(R.string.main_contact_add);
        presenter.messageService.refreshContacts();
        presenter.view.close();
    }
}
