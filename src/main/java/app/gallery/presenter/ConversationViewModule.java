/*
 * Holds the ConversationView that ConversationViewProvider hands out.
 */
package app.gallery.presenter;

public class ConversationViewModule {
    public final ConversationView view;

    public ConversationViewModule(ConversationView view) {
        this.view = view;
    }
}
