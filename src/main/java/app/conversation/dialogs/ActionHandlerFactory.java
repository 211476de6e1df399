/*
 * Builds a new ConversationPresenter on each get call. The view from its provider goes into the
 * constructor, and the message service is then assigned to the presenter's db field, so callers
 * receive a presenter with both set.
 */
package app.conversation.dialogs;

import com.gartanex.qtconnect.services.MessageService;

import javax.inject.Provider;

public final class ActionHandlerFactory implements Provider {
    public final Provider<MessageService> messageServiceProvider;
    public final Provider<ConversationView> viewProvider;

    public ActionHandlerFactory(Provider<ConversationView> provider, Provider<MessageService> provider2) {
        this.viewProvider = provider;
        this.messageServiceProvider = provider2;
    }

    @Override // javax.inject.Provider
    public Object get() {
        ConversationView conversationView = this.viewProvider.get();
        ConversationPresenter conversationPresenter = new ConversationPresenter(conversationView);
        conversationPresenter.db = this.messageServiceProvider.get();
        return conversationPresenter;
    }
}
