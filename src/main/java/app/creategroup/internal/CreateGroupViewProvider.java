/*
 * Supplies the view stored in CreateGroupModule for injection, passing it and a message about null
 * returns to a0.K before returning it unchanged.
 */
package app.creategroup.internal;

import javax.inject.Provider;

import k.a0.a0;

public final class CreateGroupViewProvider implements Provider<CreateGroupView> {
    public final CreateGroupModule module;

    public CreateGroupViewProvider(CreateGroupModule createGroupModule) {
        this.module = createGroupModule;
    }

    public CreateGroupView get() {
        CreateGroupView view = this.module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }
}
