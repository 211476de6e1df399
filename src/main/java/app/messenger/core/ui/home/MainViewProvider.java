/*
 * Hands out the MainView the MainModule was built with, passed with a message through a0.K before
 * it is returned; get() reads the module's field on each call.
 */
package app.messenger.core.ui.home;

import k.a0.a0;

import javax.inject.Provider;

/**
 * Supplies the module's view.
 */
public final class MainViewProvider implements Provider<MainView> {
    public final MainModule module;

    public MainViewProvider(MainModule module) {
        this.module = module;
    }

    @Override
    public MainView get() {
        MainView view = module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }
}
