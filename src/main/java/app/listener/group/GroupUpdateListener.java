/*
 * Single no-argument callback signalling that a group was updated.
 */
package app.listener.group;

public interface GroupUpdateListener {
    void onGroupUpdated();
}
