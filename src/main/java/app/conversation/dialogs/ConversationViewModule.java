/*
 * Keeps the conversation view it is built with so that ConversationViewFactory can return it.
 */
package app.conversation.dialogs;

import android.content.Context;

public class ConversationViewModule {
    public final ConversationView view;

    public ConversationViewModule(ConversationView conversationView, Context context) {
        this.view = conversationView;
    }
}
