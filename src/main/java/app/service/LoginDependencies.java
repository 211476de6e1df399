package app.service;

import app.bitmask.FeatureMask;
import app.data.MessageRepository;
import app.network.ApiClient;

import p.a.a;

/**
 * Each get call builds a new LoginInteractor. Only the ApiClient goes through the constructor; the
 * other four fields are set afterwards, so they are still null while the constructor runs.
 */
public final class LoginDependencies implements a {

    public final a<ApiClient> appProvider;
    public final a<KeyUpdater> sessionProvider;
    public final a<FeatureMask> storageProvider;
    public final a<ContactBackup> sessionManagerProvider;
    public final a<MessageRepository> keyStoreProvider;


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

    public LoginDependencies(a<ApiClient> appProvider, a<KeyUpdater> sessionProvider, a<FeatureMask> storageProvider, a<ContactBackup> sessionManagerProvider, a<MessageRepository> keyStoreProvider) {
        this.appProvider = appProvider;
        this.sessionProvider = sessionProvider;
        this.storageProvider = storageProvider;
        this.sessionManagerProvider = sessionManagerProvider;
        this.keyStoreProvider = keyStoreProvider;
    }
}
