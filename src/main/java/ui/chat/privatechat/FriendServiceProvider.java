package ui.chat.privatechat;

import app.di.AppComponent;
import app.service.AmigoRequestHandler;

import k.a0.a0;

/**
 * Supplies the AmigoRequestHandler from syncController(). A null result fails at once with this
 * message.
 */
public class FriendServiceProvider implements javax.inject.Provider {
    public final AppComponent provider;

    public FriendServiceProvider(AppComponent provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        AmigoRequestHandler provide = provider.syncController();
        a0.K(provide, "Cannot return null from a non-@Nullable component method");
        return provide;
    }
}
