/*
 * Screen operations that the add-contact presenter and its callbacks drive, on top of the toast
 * methods from ToastDisplay.
 */
package app.contact.add;

import app.base.ToastDisplay;

public interface AddContactView extends ToastDisplay {
    void showLoading();

    void hideLoading();

    void showDialog(String title, String message);

    void showMessage(int resId);

    void close();

    void setButtonsEnabled(boolean b);
}
