/*
 * Hands out the view held by a ContactDetailModule. Each get call returns that same instance after
 * passing it to a0.K with the message about null results from provider methods.
 */
package app.contact.detail;

import javax.inject.Provider;

import k.a0.a0;

public final class ContactDetailViewFactory implements Provider {
    public final ContactDetailModule module;

    public ContactDetailViewFactory(ContactDetailModule contactDetailModule) {
        this.module = contactDetailModule;
    }

    @Override // javax.inject.Provider
    public Object get() {
        ContactDetailView view = this.module.view;
        a0.K(view, "Cannot return null from a non-@Nullable @Provides method");
        return view;
    }
}
