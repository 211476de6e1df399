/*
 * Provides the CallView held by a CallViewModule; get() reads the module's final field each time,
 * so every caller receives the one view the module was built with.
 */
package app.core.main.ui.call.di;

import javax.inject.Provider;

import k.a0.a0;

/**
 * Returns the same stored view on every call.
 */
public final class ProvideCallViewFactory implements Provider {
    public final CallViewModule module;

    public ProvideCallViewFactory(CallViewModule callViewModule) {
        this.module = callViewModule;
    }

    @Override // javax.inject.Provider
    public Object get() {
        CallView view = this.module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }
}
