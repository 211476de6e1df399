/*
 * Sends typed text for a PrivateChatPresenter after checking the contact's status. Statuses 5 and
 * -2 build a message with a factory chosen by the presenter's blocked and availability checks; -2
 * queues it with priority 10 and shows it at once, while 5 sends it directly or, with a quoted
 * uuid, through the message service's executor. Statuses -1, 1, 2 and 3, or a missing contact,
 * only show an alert or error, and any other status does nothing.
 */
package ui.chat.privatechat;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Message;

public final class SendMessageTask implements Runnable {

    public final PrivateChatPresenter presenter;
    public final String text;
    public final String quotedUuid;

    public SendMessageTask(PrivateChatPresenter presenter, String text, String quotedUuid) {
        this.presenter = presenter;
        this.text = text;
        this.quotedUuid = quotedUuid;
    }

    @Override
    public final void run() {
        // presenter.conversation must be non-null; only the contact is checked for null.
        if (this.presenter.conversation.loadContact() != null) {
            Contact contact = this.presenter.conversation.loadContact();
            int status = contact.status;

            Message message;
            switch (status) {
                case -2:
                case 5:
                    // If the contact vanished since the status was read, a plain text message is
                    // built instead.
                    if (this.presenter.conversation.loadContact() != null) {
                        if (this.presenter.isConversationBlocked()) {
                            message = Message.Companion.createVersionedText(presenter.conversation, text, presenter.conversation.loadContact().outwardId, null);
                        } else if (presenter.isConversationAvailable()) {
                            message = Message.Companion.createTextWithGlobalId(presenter.conversation, text, presenter.conversation.loadContact().outwardId, null);
                        } else {
                            message = Message.Companion.createText(presenter.conversation, text);
                        }
                    } else {
                        message = Message.Companion.createText(presenter.conversation, text);
                    }

                    // Status -2 adds the message to the conversation and passes it to
                    // onMessageReceived so the view shows it at once.
                    if (status == -2) {
                        this.presenter.messageService.enqueueWithPriority(message, 10);
                        this.presenter.conversation.addMessage(message);
                        this.presenter.onMessageReceived(message);
                    } else {
                        String quoted = this.quotedUuid;
                        // A blank quote counts as none, so "   " sends the message without a
                        // quote.
                        if (quoted == null || kotlin.text.StringsKt.isBlank(quoted)) {
                            this.presenter.messageService.sendMessage(message);
                        } else {
                            // sendWithQuote runs on messageService.executor, off the calling
                            // thread, using the effectively final locals quoted and message.
                            this.presenter.messageService.executor.execute(() -> presenter.messageService.sendWithQuote(quoted, message));
                        }
                    }
                    break;

                case -1:
                    this.presenter.view.showAlert(R.string.main_add_contact_in_roster, this.presenter.conversation.resolveDisplayName(),
                            this.presenter.conversation.phoneNo);
                    break;
                case 1:
                    this.presenter.view.showErrorResId(R.string.chat_contact_pending_subscription_toast);
                    break;
                case 2:
                case 3:
                    this.presenter.view.showErrorResId(R.string.chat_contact_pending_toast);
                    break;
            }
        } else {
            this.presenter.view.showAlert(R.string.main_add_contact_in_roster, this.presenter.conversation.resolveDisplayName(),
                    this.presenter.conversation.phoneNo);
        }

    }
}
