/*
 * Callbacks a conversation screen exposes on top of ToastDisplay: deleting or updating lists of
 * conversations, showing a list of messages, and finishProgress.
 */
package app.conversation.dialogs;

import com.gartanex.qtconnect.model.Conversation;

import app.base.ToastDisplay;

import java.util.ArrayList;
import java.util.List;

public interface ConversationView extends ToastDisplay {
    void deleteConversations(ArrayList<Conversation> arrayList);

    void finishProgress();

    void showMessages(List<Object> list);

    void updateConversations(boolean z, ArrayList<Conversation> arrayList);
}
