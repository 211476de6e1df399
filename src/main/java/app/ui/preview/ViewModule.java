/*
 * Holds the ConversationView that ViewProvider supplies for the preview screen.
 */
package app.ui.preview;

public final class ViewModule {

    public final ConversationView view;

    public ViewModule(ConversationView view) {
        this.view = view;
    }

}
