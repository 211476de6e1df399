/*
 * Relays backup retrieval results to the interactor's listener. Only error code 2 is acted on: it
 * reports the account ready, or falls back to handleError(2) when no listener is attached; every
 * other error code is ignored, and a retrieved model is dropped when no listener exists.
 */
package app.service;

import com.gartanex.qtconnect.model.RetrieveResponseModel;

import app.listener.BaseListener;

public class RetrieveCallback implements ContactBackup.RetrieveListener {
    public final LoginInteractor interactor;

    public RetrieveCallback(LoginInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public void onRetrieved(RetrieveResponseModel responseModel) {
        BaseListener listener = interactor.listener;

        if (listener != null) {
            listener.onContactsRetrieved(responseModel);
        }
    }

    @Override
    public void onError(int errCode) {
        if (errCode == 2) {
            BaseListener listener = interactor.listener;

            if (listener != null) {
                listener.onAccountReady();
            } else {
                interactor.handleError(errCode);
            }
        }
    }
}
