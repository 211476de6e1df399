/*
 * The builder takes the conversation view module and the app component, and build checks that both
 * are set. The constructor feeds the view and message-service factories into ActionHandlerFactory
 * and wraps it in DoubleCheck. inject puts the resulting presenter into ContactPickerActivity.
 */
package app.conversation.dialogs;

import com.gartanex.qtconnect.ui.contackpicker.ContactPickerActivity;

import app.di.AppComponent;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Hand-wired component of the contact picker: the view from ConversationViewModule and the
 * message service from the app component, one presenter per component.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerConversationComponent {
    // Because of the DoubleCheck wrapper, the first get builds the presenter and every later get
    // returns that same instance.
    public Provider<ConversationPresenter> presenterProvider;

    private DaggerConversationComponent(ConversationViewModule conversationViewModule, AppComponent appComponent) {
        // The presenter comes from ActionHandlerFactory, built over the view from the module and
        // the message service from the app component; nothing runs until the first get.
        this.presenterProvider = DoubleCheck.provider(new ActionHandlerFactory(
                new ConversationViewFactory(conversationViewModule),
                new MessageServiceFactory(appComponent)));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(ContactPickerActivity activity) {
        // Each injected activity shares the one presenter this component caches.
        activity.presenter = presenterProvider.get();
    }

    public static final class Builder {
        private ConversationViewModule conversationViewModule;
        private AppComponent appComponent;

        private Builder() {
        }

        public Builder conversationViewModule(ConversationViewModule conversationViewModule) {
            // A null argument fails here with NullPointerException rather than at build.
            this.conversationViewModule = Preconditions.checkNotNull(conversationViewModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public DaggerConversationComponent build() {
            // Both setters must have been called first; a missing one throws
            // IllegalStateException.
            Preconditions.checkBuilderRequirement(conversationViewModule, ConversationViewModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerConversationComponent(conversationViewModule, appComponent);
        }
    }
}
