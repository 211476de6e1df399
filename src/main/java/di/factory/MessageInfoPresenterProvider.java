/*
 * Builds a new MessageInfoPresenter on each get(). The view from viewProvider goes to the
 * constructor, and then service and group are filled from their providers. Nothing is cached, so
 * every call asks all three providers again and returns a separate presenter.
 */
package di.factory;

import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;

import javax.inject.Provider;

public final class MessageInfoPresenterProvider implements Provider<MessageInfoPresenter> {
    public final Provider<MessageInfoView> viewProvider;
    public final Provider<MessageService> serviceProvider;
    public final Provider<MessageRepository> groupProvider;

    public MessageInfoPresenterProvider(Provider<MessageInfoView> viewProvider,
                                        Provider<MessageService> serviceProvider,
                                        Provider<MessageRepository> groupProvider) {
        this.viewProvider = viewProvider;
        this.serviceProvider = serviceProvider;
        this.groupProvider = groupProvider;
    }

    @Override
    public final MessageInfoPresenter get() {
        MessageInfoView view = viewProvider.get();
        MessageInfoPresenter instance = new MessageInfoPresenter(view);
        // Service and group are set after construction, so the presenter's constructor cannot use
        // them.
        instance.service = serviceProvider.get();
        instance.group = groupProvider.get();
        return instance;
    }
}
