/*
 * Provider that takes the AmigoRequestHandler from AppComponent.syncController() and rejects a
 * null result through Preconditions.checkNotNull, so the presenter's friend service is never null.
 */
package ui.chat.privatechat;

import app.di.AppComponent;
import app.service.AmigoRequestHandler;

import dagger.internal.Preconditions;

public class FriendServiceProvider implements javax.inject.Provider {
    public final AppComponent provider;

    public FriendServiceProvider(AppComponent provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        AmigoRequestHandler provide = provider.syncController();
        Preconditions.checkNotNull(provide, "Cannot return null from a non-@Nullable component method");
        return provide;
    }
}
