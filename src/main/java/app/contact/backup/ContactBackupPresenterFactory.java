/*
 * Creates a new ContactBackupPresenter on every get, passing the view to the constructor and then
 * assigning contactService, backupService and sharedPref from their providers. The presenter's
 * getSharedPref and retrieveBackup throw when their field is null, so those fields must be set
 * first; get returns only after all three are assigned.
 */
package app.contact.backup;

import app.data.PreferenceStore;
import app.network.ApiClient;
import app.service.AmigoRequestHandler;
import app.service.ContactBackup;

import javax.inject.Provider;

public final class ContactBackupPresenterFactory implements Provider<ContactBackupPresenter> {
    public final Provider<ContactBackupView> viewProvider;

    public final Provider<ApiClient> configProvider;
    public final Provider<AmigoRequestHandler> contactServiceProvider;
    public final Provider<ContactBackup> backupServiceProvider;
    public final Provider<PreferenceStore> sharedPrefProvider;

    public ContactBackupPresenterFactory(Provider<ContactBackupView> viewProvider,
                                         Provider<ApiClient> configProvider,
                                         Provider<AmigoRequestHandler> contactServiceProvider,
                                         Provider<ContactBackup> backupServiceProvider,
                                         Provider<PreferenceStore> sharedPrefProvider) {
        this.viewProvider = viewProvider;
        this.configProvider = configProvider;
        this.contactServiceProvider = contactServiceProvider;
        this.backupServiceProvider = backupServiceProvider;
        this.sharedPrefProvider = sharedPrefProvider;

    }

    @Override
    public ContactBackupPresenter get() {
        // The view provider is used first because the view is the only constructor argument; the
        // other dependencies follow as field injection.
        ContactBackupPresenter instance =
                new ContactBackupPresenter(viewProvider.get());
        configProvider.get();
        instance.contactService = contactServiceProvider.get();
        instance.backupService = backupServiceProvider.get();
        instance.sharedPref = sharedPrefProvider.get();
        return instance;
    }
}
