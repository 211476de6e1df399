package app.core.main.ui.call.di;

import com.gartanex.qtconnect.services.MessageService;

import javax.inject.Provider;

/**
 * Builds a new presenter per call, with the view passed to the constructor and the message service
 * set afterwards.
 */
public final class CallPresenterFactory implements Provider {
    public final Provider<CallView> viewProvider;
    public final Provider<MessageService> messageServiceProvider;

    public CallPresenterFactory(Provider<CallView> provider, Provider<MessageService> provider2) {
        this.viewProvider = provider;
        this.messageServiceProvider = provider2;
    }

    @Override // javax.inject.Provider
    public Object get() {
        CallPresenter callPresenter = new CallPresenter(this.viewProvider.get());
        callPresenter.conversationRepository = this.messageServiceProvider.get();
        return callPresenter;
    }
}
