/*
 * Two-state enum, either COMPOSING or PAUSED, with no extra data.
 */
package app.ui.widget;

public enum ComposeState {
    COMPOSING,
    PAUSED
}
