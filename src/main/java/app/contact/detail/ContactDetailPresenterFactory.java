/*
 * Builds a fresh ContactDetailPresenter on each get call from three providers. The view goes into
 * the constructor, and the message service and repository are then assigned to the presenter's
 * public fields.
 */
package app.contact.detail;

import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;

import javax.inject.Provider;

public final class ContactDetailPresenterFactory implements Provider {
    public final Provider<MessageRepository> repositoryProvider;
    public final Provider<MessageService> messageServiceProvider;
    public final Provider<ContactDetailView> viewProvider;

    public ContactDetailPresenterFactory(Provider<ContactDetailView> provider, Provider<MessageService> provider2, Provider<MessageRepository> provider3) {
        this.viewProvider = provider;
        this.messageServiceProvider = provider2;
        this.repositoryProvider = provider3;
    }

    @Override // javax.inject.Provider
    public Object get() {
        ContactDetailView contactDetailView = this.viewProvider.get();
        ContactDetailPresenter contactDetailPresenter = new ContactDetailPresenter(contactDetailView);
        // The presenter's conversation and messages fields are not set here, so getContact throws
        // until other code assigns a conversation.
        contactDetailPresenter.messageService = this.messageServiceProvider.get();
        contactDetailPresenter.conversationRepository = this.repositoryProvider.get();
        return contactDetailPresenter;
    }
}
