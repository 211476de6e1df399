/*
 * Holds the MessageListView that MessageListViewProvider hands out.
 */
package app.gallery.presenter;

public class MessageListViewModule {
    public final MessageListView view;

    public MessageListViewModule(MessageListView view) {
        this.view = view;
    }
}
