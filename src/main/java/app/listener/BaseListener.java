package app.listener;

import com.gartanex.qtconnect.model.RetrieveResponseModel;

/**
 * Listener of the login chain: LoginInteractor and its callbacks report through it.
 */
public interface BaseListener {
    void showError(String message);

    void onAccountReady();

    /** The server holds a contact backup for this account. */
    void onContactsRetrieved(RetrieveResponseModel responseModel);
}
