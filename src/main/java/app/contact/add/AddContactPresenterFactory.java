/*
 * Builds AddContactPresenter instances for the dependency-injection graph. Each get call creates a
 * new presenter around the view from its provider, then fills the contactService and
 * messageService fields, which the presenter does not set itself. The presenter is therefore
 * complete only after get returns, not straight from its constructor.
 */
package app.contact.add;

import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;
import app.service.AmigoRequestHandler;

import javax.inject.Provider;

public final class AddContactPresenterFactory implements Provider {
    public final Provider<AddContactView> viewProvider;

    public final Provider<MessageRepository> sharedPrefProvider;
    public final Provider<AmigoRequestHandler> contactServiceProvider;
    public final Provider<MessageService> messageServiceProvider;


    public AddContactPresenterFactory(Provider<AddContactView> viewProvider,
                                      Provider<MessageRepository> sharedPrefProvider,
                                      Provider<AmigoRequestHandler> contactServiceProvider,
                                      Provider<MessageService> messageServiceProvider) {
        this.viewProvider = viewProvider;
        this.sharedPrefProvider = sharedPrefProvider;
        this.contactServiceProvider = contactServiceProvider;
        this.messageServiceProvider = messageServiceProvider;

    }

    @Override
    public Object get() {
        AddContactPresenter instance =
                new AddContactPresenter(viewProvider.get());
        sharedPrefProvider.get();
        // Field injection happens after construction, so code run inside the presenter constructor
        // cannot see these services.
        instance.contactService = contactServiceProvider.get();
        instance.messageService = messageServiceProvider.get();
        return instance;
    }
}
