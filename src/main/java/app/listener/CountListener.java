/*
 * Callbacks for a new unread count and for clearing it.
 */
package app.listener;

public interface CountListener {
    void onCountChanged(int unreadCount);

    void onClear();
}
