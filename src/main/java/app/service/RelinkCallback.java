/*
 * Handles the server reply to a relink request for LoginInteractor. A JSON body with success true
 * goes to handleRelinkSuccess; success false shows the server's message, or its reason when no
 * message is present, through the listener. Unparseable bodies and any other exception end in
 * handleError with the HTTP status code, and transport failures forward their own code.
 */
package app.service;

import app.listener.BaseListener;
import app.network.ApiClient;

import org.json.JSONObject;

import okhttp3.Response;

public class RelinkCallback implements ApiClient.Callback {
    public final LoginInteractor owner;

    public RelinkCallback(LoginInteractor owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Response response) {
        // Read before the body so the catch block can still report it.
        int responseCode = response.code();

        try {
            // A null body throws NullPointerException here and ends in handleError(responseCode).
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);

            // If "success" is missing, getBoolean throws and the error goes to handleError with the
            // response code.
            if (jsonObject.getBoolean("success")) {
                owner.handleRelinkSuccess(body);
            } else {
                // A missing "reason" is logged as empty, so the branches below still run.
                Object[] args = new Object[] {response.code(), jsonObject.optString("reason")};
                timber.log.Timber.e("Can not process RELINK response, response code = %d reason %s", args);

                if (jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    BaseListener listener = owner.listener;

                    // With no listener attached, the message is dropped after logging.
                    if (listener != null) {
                        listener.showError(message);
                    }
                } else {
                    String reason = jsonObject.optString("reason");
                    BaseListener listener = owner.listener;

                    if (listener != null) {
                        listener.showError(reason);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            owner.handleError(responseCode);
        }
    }

    @Override
    public void onError(int errorCode) {
        Object[] args = new Object[] {errorCode};
        timber.log.Timber.e("onFailure %d", args);
        owner.handleError(errorCode);
    }
}
