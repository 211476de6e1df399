/*
 * Attach and detach hooks that subclasses of ChatPresenter must supply.
 */
package app.ui.chat;

/**
 * Conversation callbacks
 */
public interface ConversationCallbacks {
    void onAttach();

    void onDetach();
}
