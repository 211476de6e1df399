package app.messenger.core.ui.home;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Contact;

import app.conversation.ConversationPresenter;
import app.listener.ContactListener;

/**
 * Result of resending a contact's request from the main screen (the retry action): the contact
 * keeps the name it was shown under, and the contacts tab is reloaded.
 */
public class SubscriptionCallback implements ContactListener {
    public final ConversationPresenter presenter;
    public final String displayName;

    public SubscriptionCallback(ConversationPresenter presenter, String displayName) {
        this.presenter = presenter;
        this.displayName = displayName;
    }

    @Override
    public void onContactSelected(Contact contact) {
        contact.setContactName(displayName);
        contact.save();
        presenter.view.showMessage(R.string.main_contact_add);
        presenter.loadContacts();
    }

    @Override
    public void onPositionSelected(int error) {
        presenter.view.showMessage(R.string.main_error_add_contact);
    }
}
