/*
 * Single callback passing an int event type and its format arguments.
 */
package app.listener.group;

public interface GroupFormatListener {
    void onFormatted(int eventType, Object[] arguments);
}
