/*
 * Turns an API reply into exactly one listener call. A JSON body whose success is true goes whole
 * to onValue. A refusal sends its reason to onText, and an unreadable body or failed call sends
 * fixed error text.
 */
package app.service;

import com.gartanex.qtconnect.services.MessageService;

import org.json.JSONObject;

import app.listener.ValueListener;
import app.network.ApiClient;

import okhttp3.Response;

/**
 * Reply of upload_dp.json and remove_dp.json: {success, reason}. Success goes to onValue, a
 * refusal's reason or a failed call to onText.
 */
public class UploadCallback implements ApiClient.Callback {
    public final MessageService messageService;
    public final ValueListener listener;

    public UploadCallback(MessageService messageService, ValueListener listener) {
        this.messageService = messageService;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Response response) {
        try {
            JSONObject reply = new JSONObject(response.body().string());
            // optBoolean gives false when success is absent, so a reply such as {} counts as a
            // refusal.
            if (reply.optBoolean("success")) {
                listener.onValue(reply);
            } else {
                // A refusal without a reason falls back to the same text as a failed call.
                listener.onText(reply.optString("reason", "Error in api call"));
            }
        } catch (Exception e) {
            // A body that cannot be read or is not valid JSON ends up here and is reported like a
            // network failure.
            timber.log.Timber.e(e);
            listener.onText("Error in api call");
        }
    }

    @Override
    public void onError(int code) {
        listener.onText("Error in api call");
    }
}
