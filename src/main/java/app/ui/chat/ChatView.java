/*
 * Lists the screen operations a chat presenter calls: redrawing one message or the whole list,
 * title, draft, empty and error states, progress, scrolling to a message and opening another
 * conversation.
 */
package app.ui.chat;

import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;

import app.ui.widget.ComposeState;

import java.util.List;

public interface ChatView {
    void updateMessage(Message message);

    void showErrorText(String message);

    void showProgress(ComposeState composeState, int value);

    void setDraft(String s);

    void showMessagesWithNew(List<Message> messages, Message message);

    void showEmpty();

    void showErrorResId(int id);

    void setTitle(String title);

    void showConversation(Conversation conversation);

    void showMessages(List<Message> messages);

    void scrollToMessage(Message message);

    void openConversation(String uuid);
}
