package app.conversation.dialogs;

import com.gartanex.qtconnect.model.Conversation;

/**
 * The confirm dialog's state: the one conversation it asks about and the view that acts on it.
 */
public final class DeleteDialog {
    public final ConversationView view;
    public final Conversation conversation;

    public DeleteDialog(ConversationView view, Conversation conversation) {
        this.view = view;
        this.conversation = conversation;
    }
}
