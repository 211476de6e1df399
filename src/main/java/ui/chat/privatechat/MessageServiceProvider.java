package ui.chat.privatechat;

import com.gartanex.qtconnect.services.MessageService;

import app.di.AppComponent;

import k.a0.a0;

/**
 * Supplies the MessageService from the component. A null result fails at once instead of reaching
 * the presenter.
 */
public class MessageServiceProvider implements javax.inject.Provider {
    public final AppComponent provider;

    public MessageServiceProvider(AppComponent provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        MessageService provide = provider.messageService();
        a0.K(provide, "Cannot return null from a non-@Nullable component method");
        return provide;
    }
}
