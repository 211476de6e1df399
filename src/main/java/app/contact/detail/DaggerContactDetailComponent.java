/*
 * The builder collects the contact-detail module and the app component, and build rejects the
 * component if either is missing. The constructor then chains the view, message-service and
 * repository factories into a presenter factory wrapped in DoubleCheck. inject hands the cached
 * presenter to ContactDetailActivity.
 */
package app.contact.detail;

import com.gartanex.qtconnect.ui.contactdetail.ContactDetailActivity;

import app.di.AppComponent;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Hand-wired component of the contact details screen: the view from ContactDetailModule, the
 * message service and repository from the app component, one presenter per component.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerContactDetailComponent {
    // DoubleCheck makes the first get build the presenter and makes later calls return that same
    // instance; the field is public and non-final, so replacing it changes what inject hands out.
    public Provider<ContactDetailPresenter> presenterProvider;

    private DaggerContactDetailComponent(ContactDetailModule contactDetailModule, AppComponent appComponent) {
        // This line builds nothing: the presenter and its dependencies are created through this
        // factory chain on the first get.
        this.presenterProvider = DoubleCheck.provider(new ContactDetailPresenterFactory(
                new ContactDetailViewFactory(contactDetailModule),
                new MessageServiceProvider(appComponent),
                new ConversationRepositoryProvider(appComponent)));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(ContactDetailActivity activity) {
        // Every call on this component, even for a new activity instance, receives the same
        // presenter; a fresh presenter needs a fresh component.
        activity.mPresenter = presenterProvider.get();
    }

    public static final class Builder {
        private ContactDetailModule contactDetailModule;
        private AppComponent appComponent;

        private Builder() {
        }

        public Builder contactDetailModule(ContactDetailModule contactDetailModule) {
            // A null argument throws NullPointerException here, at the setter call, instead of
            // later at build.
            this.contactDetailModule = Preconditions.checkNotNull(contactDetailModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public DaggerContactDetailComponent build() {
            // Throws IllegalStateException if either setter was never called, since both inputs
            // are required.
            Preconditions.checkBuilderRequirement(contactDetailModule, ContactDetailModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerContactDetailComponent(contactDetailModule, appComponent);
        }
    }
}
