/*
 * Builds the presenter for the main screen from three injected providers. Each get() asks the
 * view, MessageService and AmigoRequestHandler providers for one value apiece and passes them, in
 * that order, to a new ConversationPresenter.
 */
package app.messenger.core.ui.home;

import com.gartanex.qtconnect.services.MessageService;

import app.conversation.ConversationPresenter;
import app.service.AmigoRequestHandler;

import javax.inject.Provider;

/**
 * Each get() builds a new presenter from its three providers.
 */
public final class MainPresenterFactory implements Provider<ConversationPresenter> {
    public final Provider<MainView> viewProvider;
    public final Provider<MessageService> messageServiceProvider;
    public final Provider<AmigoRequestHandler> subscriptionManagerProvider;

    public MainPresenterFactory(Provider<MainView> viewProvider, Provider<MessageService> messageServiceProvider,
            Provider<AmigoRequestHandler> subscriptionManagerProvider) {
        this.viewProvider = viewProvider;
        this.messageServiceProvider = messageServiceProvider;
        this.subscriptionManagerProvider = subscriptionManagerProvider;
    }

    @Override
    public ConversationPresenter get() {
        // Nothing is cached here. Every call builds a fresh presenter and calls each provider
        // again, so whether two presenters share a view or service depends only on those
        // providers.
        return new ConversationPresenter(viewProvider.get(), messageServiceProvider.get(), subscriptionManagerProvider.get());
    }
}
