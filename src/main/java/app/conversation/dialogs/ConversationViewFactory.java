/*
 * Returns the view stored in a ConversationViewModule, the same instance on every get call, after
 * passing it to a0.K with the message about null results from provider methods.
 */
package app.conversation.dialogs;

import javax.inject.Provider;

import k.a0.a0;

public final class ConversationViewFactory implements Provider {
    public final ConversationViewModule module;

    public ConversationViewFactory(ConversationViewModule conversationViewModule) {
        this.module = conversationViewModule;
    }

    @Override // javax.inject.Provider
    public Object get() {
        ConversationView view = this.module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }
}
