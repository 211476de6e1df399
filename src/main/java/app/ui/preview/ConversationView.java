/*
 * Preview screen's view type; it adds nothing to ToastDisplay.
 */
package app.ui.preview;

import app.base.ToastDisplay;

public interface ConversationView extends ToastDisplay {
}
