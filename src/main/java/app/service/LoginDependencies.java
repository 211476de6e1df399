/*
 * Provider that builds a new LoginInteractor on each get call. The ApiClient provider feeds the
 * constructor, and the other four providers fill the interactor's public api, storage,
 * sessionManager and keyStore fields after construction. The field names do not match their types:
 * for example, sessionProvider supplies the KeyUpdater that is stored in api.
 */
package app.service;

import app.bitmask.FeatureMask;
import app.data.MessageRepository;
import app.network.ApiClient;

import javax.inject.Provider;

public final class LoginDependencies implements Provider {

    public final Provider<ApiClient> appProvider;
    public final Provider<KeyUpdater> sessionProvider;
    public final Provider<FeatureMask> storageProvider;
    public final Provider<ContactBackup> sessionManagerProvider;
    public final Provider<MessageRepository> keyStoreProvider;


    /**
     * The returned interactor's listener field is not set here and stays null until
     * generateRegistrationCode stores a non-null listener. Until then, handleError and the view
     * calls do nothing.
     */
    public Object get() {
        LoginInteractor interactor =
                new LoginInteractor(this.appProvider.get());
        KeyUpdater keyUpdater = this.sessionProvider.get();

        interactor.api = keyUpdater;
        FeatureMask featureMask = this.storageProvider.get();

        interactor.storage = featureMask;
        ContactBackup contactBackup = this.sessionManagerProvider.get();

        interactor.sessionManager = contactBackup;
        MessageRepository messageRepository = this.keyStoreProvider.get();

        interactor.keyStore = messageRepository;
        return interactor;

    }

    public LoginDependencies(Provider<ApiClient> appProvider, Provider<KeyUpdater> sessionProvider, Provider<FeatureMask> storageProvider, Provider<ContactBackup> sessionManagerProvider, Provider<MessageRepository> keyStoreProvider) {
        this.appProvider = appProvider;
        this.sessionProvider = sessionProvider;
        this.storageProvider = storageProvider;
        this.sessionManagerProvider = sessionManagerProvider;
        this.keyStoreProvider = keyStoreProvider;
    }
}
