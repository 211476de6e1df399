/*
 * Supplies the ConversationView stored in a ViewModule, returning the same instance on every
 * get(), so all presenters built through it share one view.
 */
package app.ui.preview;

import k.a0.a0;

import javax.inject.Provider;

public final class ViewProvider implements Provider<ConversationView> {

    public final ViewModule module;

    public ViewProvider(ViewModule module) {
        this.module = module;
    }

    @Override
    public ConversationView get() {
        ConversationView view = module.view;
        a0.K(view, "Cannot return null from a " +
                "non-@Nullable @Provides method");
        return view;
    }
}
