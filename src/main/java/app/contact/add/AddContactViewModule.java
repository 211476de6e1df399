/*
 * Holds the screen's view so AddContactViewFactory can supply it when asked.
 */
package app.contact.add;

public class AddContactViewModule {

    public final AddContactView view;

    public AddContactViewModule(AddContactView view) {

        this.view = view;
    }
}
