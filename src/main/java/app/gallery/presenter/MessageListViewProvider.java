/*
 * Supplies the view stored in a MessageListViewModule. get passes it to a0.K together with a
 * message about null returns, then returns that same instance on every call.
 */
package app.gallery.presenter;

import k.a0.a0;

import javax.inject.Provider;

public final class MessageListViewProvider implements Provider {
    public final MessageListViewModule module;

    public MessageListViewProvider(MessageListViewModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        MessageListView view = module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }

}
