/*
 * Holds a contact detail screen's view plus services and conversation state that are filled in
 * after construction. getContact reads the contact from whichever conversation is currently set.
 */
package app.contact.detail;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ContactDetailPresenter {
    public MessageService messageService;
    public MessageRepository conversationRepository;
    public Conversation conversation;
    public List<Message> messages;
    public final ContactDetailView view;

    public ContactDetailPresenter(ContactDetailView contactDetailView) {
        Intrinsics.checkNotNullParameter(contactDetailView, "mView");
        this.view = contactDetailView;
    }

    /**
     * Loads the contact from the conversation field. While that field is null it throws an
     * UninitializedPropertyAccessException naming mConversation, and the throw null after it only
     * meets Java's need for the method to return or throw.
     */
    public Contact getContact() {
        Conversation conversation2 = this.conversation;
        if (conversation2 != null) {
            return conversation2.loadContact();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mConversation");
        throw null;
    }
}
