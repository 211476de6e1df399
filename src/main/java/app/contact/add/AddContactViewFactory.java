/*
 * Provider that hands out the view stored in AddContactViewModule, so every get returns the same
 * view object the module was built with.
 */
package app.contact.add;

import k.a0.a0;

import javax.inject.Provider;

public final class AddContactViewFactory implements Provider {
    public final AddContactViewModule module;

    public AddContactViewFactory(AddContactViewModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        AddContactView view = module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }
}
