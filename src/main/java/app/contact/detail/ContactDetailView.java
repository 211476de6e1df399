/*
 * Callbacks the contact detail screen exposes on top of MediaView: opening a contact's profile,
 * showing a conversation or contact details, showing an error given an int, and starting an
 * Intent.
 */
package app.contact.detail;

import android.content.Intent;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;

import app.group.details.MediaView;

public interface ContactDetailView extends MediaView {
    void openContactProfile(Contact contact);

    void showConversation(Conversation conversation);

    void showContactDetails(Contact contact);

    void showErrorMessage(int i);

    void startIntent(Intent intent);
}
