/*
 * Handles the HTTP reply to an aux connect request. SecureChannel decrypts the body for the
 * current Account, and Gson parses it into AuxConnectResponse, mapping snake_case JSON names to
 * the fields. A successful reply stores its topic on the AuxTopicHelper and then calls the
 * listener's onSuccess. Every other outcome ends in exactly one onFailure call.
 */
package app.service;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.AuxConnectResponse;

import app.core.common.service.AuxTopicHelper;
import app.eventbus.SecureChannel;
import app.network.ApiClient;

import okhttp3.Response;

/**
 * Reply of connect_aux.json (sealed): a success stores the desktop's topic on the helper.
 */
public class AuxTopicCallback implements ApiClient.Callback {
    public final AuxTopicHelper helper;
    public final AuxTopicHelper.Listener listener;

    public AuxTopicCallback(AuxTopicHelper helper, AuxTopicHelper.Listener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Response response) {
        try {
            // Any exception while reading, decrypting or parsing is logged and falls through to
            // onFailure.
            String json = SecureChannel.decryptPayload(response.body().bytes(), Account.instance);
            AuxConnectResponse reply = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(json, AuxConnectResponse.class);
            // A null reply, which Gson returns for an empty body, counts as a refusal, just as
            // success being false does.
            if (reply != null && reply.success) {
                // The topic is stored before onSuccess so the listener can already read it from
                // the helper.
                helper.topic = reply.topic;
                listener.onSuccess();
                return;
            }
            timber.log.Timber.e("connect_aux refused: %s", reply != null ? reply.reason : null);
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        listener.onFailure();
    }

    @Override
    public void onError(int errorCode) {
        timber.log.Timber.e("connect_aux failed %d", errorCode);
        listener.onFailure();
    }
}
