/*
 * Provider that returns the view stored in ChatPresenterModule, failing through
 * Preconditions.checkNotNull when that view is null.
 */
package ui.chat.privatechat;

import dagger.internal.Preconditions;

public final class ChatViewProvider implements javax.inject.Provider {
    public final ChatPresenterModule module;

    public ChatViewProvider(ChatPresenterModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        PrivateChatView provide = module.view;
        Preconditions.checkNotNull(provide, "Cannot return null from a non-@Nullable @Provides method");
        return provide;
    }
}
