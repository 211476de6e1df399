/*
 * Builds a new CreateGroupPresenter on each get(), pulling one value from each of the four
 * injected providers in the order the presenter's constructor expects: view, message service,
 * message repository, group service. The presenter's own non-null checks reject a null from any of
 * them.
 */
package app.creategroup.internal;

import app.data.MessageRepository;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;

import javax.inject.Provider;

public final class CreateGroupPresenterProvider implements Provider<CreateGroupPresenter> {
    public final Provider<MessageRepository> databaseHelperProvider;
    public final Provider<GroupService> groupServiceProvider;
    public final Provider<MessageService> messageServiceProvider;
    public final Provider<CreateGroupView> viewProvider;

    public CreateGroupPresenterProvider(Provider<CreateGroupView> viewProvider, Provider<MessageService> messageServiceProvider, Provider<MessageRepository> databaseHelperProvider, Provider<GroupService> groupServiceProvider) {
        this.viewProvider = viewProvider;
        this.messageServiceProvider = messageServiceProvider;
        this.databaseHelperProvider = databaseHelperProvider;
        this.groupServiceProvider = groupServiceProvider;
    }

    public CreateGroupPresenter get() {
        // Every provider is queried on each call, so repeated get() calls return distinct
        // presenters.
        return new CreateGroupPresenter(this.viewProvider.get(), this.messageServiceProvider.get(), this.databaseHelperProvider.get(), this.groupServiceProvider.get());
    }
}
