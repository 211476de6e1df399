/*
 * Supplies the view stored in a ConversationViewModule. get passes it to a0.K together with a
 * message about null returns, then returns that same instance on every call.
 */
package app.gallery.presenter;

import k.a0.a0;

import javax.inject.Provider;

public final class ConversationViewProvider implements Provider {
    public final ConversationViewModule module;

    public ConversationViewProvider(ConversationViewModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        ConversationView view = module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }
}
