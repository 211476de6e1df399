/*
 * Passes the result of a link request to LoginInteractor: a response body goes to
 * processLinkResponse, while a missing body or any exception while reading or processing it
 * becomes handleError(1002). Transport failures are logged and their code forwarded unchanged to
 * handleError.
 */
package app.service;

import app.network.ApiClient;

import okhttp3.Response;

public class FetchCallback implements ApiClient.Callback {
    public final LoginInteractor owner;

    public FetchCallback(LoginInteractor owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Response response) {
        int responseCode = response.code();

        try {
            if (response.body() != null) {
                String body = response.body().string();
                LoginInteractor.processLinkResponse(owner, body);
            } else {
                owner.handleError(1002);
            }
        } catch (Exception e) {
            e.printStackTrace();
            owner.handleError(1002);
        }
    }

    @Override
    public void onError(int errorCode) {
        Object[] args = new Object[] {errorCode};
        timber.log.Timber.e("onFailure %d", args);
        owner.handleError(errorCode);
    }
}
