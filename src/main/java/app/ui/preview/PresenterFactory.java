/*
 * Builds a new ConversationPresenter on every get(), pulling a view and a MessageService from
 * their providers.
 */
package app.ui.preview;

import com.gartanex.qtconnect.services.MessageService;

import javax.inject.Provider;

public final class PresenterFactory implements Provider<ConversationPresenter> {

    public final Provider<ConversationView> viewProvider;
    public final Provider<MessageService> messageServiceProvider;
    public PresenterFactory(Provider<ConversationView> viewProvider, Provider<MessageService> messageServiceProvider) {

        this.viewProvider = viewProvider;
        this.messageServiceProvider = messageServiceProvider;
    }

    @Override
    public ConversationPresenter get() {
        ConversationView view = viewProvider.get();
        ConversationPresenter presenter = new ConversationPresenter(view);

        // The service is set after construction. sendConversations throws while it is null, so
        // this assignment must happen before the presenter is handed out.
        presenter.messageService = messageServiceProvider.get();
        return presenter;
    }

}
