/*
 * Single no-argument callback that signals a refresh.
 */
package app.listener;

public interface RefreshListener {
    void onRefresh();
}
