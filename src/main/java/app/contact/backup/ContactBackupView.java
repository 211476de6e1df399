/*
 * Screen operations the backup presenter and its callbacks use, beyond the toasts inherited from
 * ToastDisplay.
 */
package app.contact.backup;

import app.base.ToastDisplay;

public interface ContactBackupView extends ToastDisplay {

    void moveToNext();

    void showRetryMessage(String message);

    void hideProgress();

    void setProgressVisible(boolean show);

    void showErrorMessage(String message);
}
