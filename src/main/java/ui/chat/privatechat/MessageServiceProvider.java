/*
 * Provider that takes the MessageService from AppComponent.messageService() and rejects a null
 * result through Preconditions.checkNotNull before PrivateChatPresenterFactory passes it to the
 * presenter.
 */
package ui.chat.privatechat;

import com.gartanex.qtconnect.services.MessageService;

import app.di.AppComponent;

import dagger.internal.Preconditions;

public class MessageServiceProvider implements javax.inject.Provider {
    public final AppComponent provider;

    public MessageServiceProvider(AppComponent provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        MessageService provide = provider.messageService();
        Preconditions.checkNotNull(provide, "Cannot return null from a non-@Nullable component method");
        return provide;
    }
}
