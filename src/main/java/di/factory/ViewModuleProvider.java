/*
 * Returns the view held by ViewModule on every get(), passing it to a0.K first, so each call
 * yields the same instance.
 */
package di.factory;

import k.a0.a0;

import javax.inject.Provider;

public final class ViewModuleProvider implements Provider<MessageInfoView> {

    public final ViewModule module;

    public ViewModuleProvider(ViewModule module) {
        this.module = module;
    }

    @Override
    public final MessageInfoView get() {
        MessageInfoView view = module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }
}
