/*
 * Callback interface that receives a single boolean result through onResult.
 */
package app.eventbus;

public interface BooleanCallback {
    void onResult(boolean presence);
}
