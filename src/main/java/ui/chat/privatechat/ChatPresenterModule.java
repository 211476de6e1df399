/*
 * Holds the PrivateChatView that ChatViewProvider hands to the presenter.
 */
package ui.chat.privatechat;

public final class ChatPresenterModule {
    public final PrivateChatView view;

    public ChatPresenterModule(PrivateChatView mView) {
        view = mView;
    }
}
