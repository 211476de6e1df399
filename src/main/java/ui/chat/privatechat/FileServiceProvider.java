/*
 * Provider that takes the FileSendService from AppComponent.navigationState() and rejects a null
 * result through Preconditions.checkNotNull before PrivateChatPresenterFactory uses it.
 */
package ui.chat.privatechat;

import app.di.AppComponent;
import app.service.FileSendService;

import dagger.internal.Preconditions;

public class FileServiceProvider implements javax.inject.Provider {
    public final AppComponent provider;

    public FileServiceProvider(AppComponent provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        FileSendService provide = provider.navigationState();
        Preconditions.checkNotNull(provide, "Cannot return null from a non-@Nullable component method");
        return provide;
    }
}
