/*
 * Builds a new MediaTransfer on every get() call, each with a repository fetched from the injected
 * provider.
 */
package app.upload.transfer;

import app.data.MessageRepository;

public final class UploadHandlerProvider implements javax.inject.Provider {
    public final javax.inject.Provider<MessageRepository> clientProvider;

    public UploadHandlerProvider(javax.inject.Provider<MessageRepository> clientProvider) {
        this.clientProvider = clientProvider;
    }

    @Override
    public Object get() {
        MessageRepository messageRepository = this.clientProvider.get();
        // No instance is cached, so callers get separate handlers.
        return new MediaTransfer(messageRepository);
    }
}
