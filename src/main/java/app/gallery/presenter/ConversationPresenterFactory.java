/*
 * Builds a ConversationPresenter from three providers. get takes the view from viewProvider for
 * the constructor, then assigns repository and service from their providers. Each call yields a
 * new presenter whose messages and conversation fields start unset.
 */
package app.gallery.presenter;

import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;

import javax.inject.Provider;

public final class ConversationPresenterFactory implements Provider {
    public final Provider<ConversationView> viewProvider;
    public final Provider<MessageRepository> repositoryProvider;
    public final Provider<MessageService> serviceProvider;

    public ConversationPresenterFactory(
            Provider<ConversationView> viewProvider,
            Provider<MessageRepository> repositoryProvider,
            Provider<MessageService> serviceProvider) {
        this.viewProvider = viewProvider;
        this.repositoryProvider = repositoryProvider;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public Object get() {
        // The view goes into the constructor, and repository and service are assigned after it, so
        // they are still null while the constructor runs.
        ConversationPresenter instance = new ConversationPresenter((ConversationView) viewProvider.get());
        instance.repository = repositoryProvider.get();
        instance.service = serviceProvider.get();
        return instance;
    }

}
