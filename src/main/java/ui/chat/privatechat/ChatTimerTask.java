/*
 * One Runnable class carrying two timer actions for a PrivateChatPresenter, selected by index and
 * posted on the presenter's two Handlers.
 */
package ui.chat.privatechat;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;

import app.ui.widget.ComposeState;

/**
 * Index 0 checks the contact's presence, index 1 marks the chat as paused.
 */
public final class ChatTimerTask implements Runnable {

    /**
     * Typed as Object but cast to PrivateChatPresenter in every branch, so any other object throws
     * ClassCastException when run.
     */
    public final Object presenter;
    public final int index;

    public ChatTimerTask(int index, Object presenter) {
        this.index = index;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0:
                ((PrivateChatPresenter) presenter).checkPresence();
                return;
            case 1:
                // Acts only for a conversation whose contact exists and is not deleted; it then
                // sets presence 3, sends the paused state and drops any pending presence check
                // from mainHandler.
                Conversation current = ((PrivateChatPresenter) presenter).conversation;
                if (current != null && current.loadContact() != null) {
                    Contact contact = ((PrivateChatPresenter) presenter).conversation.loadContact();

                    if (!contact.isDeleted()) {
                        contact = ((PrivateChatPresenter) presenter).conversation.loadContact();
                        contact.updatePresence(3);
                        ((PrivateChatPresenter) presenter).conversation.updateIncomingChatState(ComposeState.PAUSED);

                        ((PrivateChatPresenter) presenter).messageService.sendPausedState();
                        PrivateChatPresenter chatPresenter = (PrivateChatPresenter) presenter;
                        chatPresenter.mainHandler.removeCallbacks(chatPresenter.presenceCheckTask);
                    }
                }
                return;
            default:
                // Any index other than 0 or 1 ends in a NullPointerException, since throw null
                // throws one.
                throw null;
        }
    }
}
