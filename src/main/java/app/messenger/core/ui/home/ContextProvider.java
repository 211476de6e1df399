/*
 * Hands out the Context the MainModule was built with, passed with a message through a0.K before
 * it is returned; each get() reads the module's field afresh.
 */
package app.messenger.core.ui.home;

import android.content.Context;

import k.a0.a0;

import javax.inject.Provider;

/**
 * Supplies the module's context.
 */
public final class ContextProvider implements Provider<Context> {
    public final MainModule module;

    public ContextProvider(MainModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        Context context = module.context;
        a0.K(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }
}
