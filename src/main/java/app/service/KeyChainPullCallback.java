/*
 * Handles the server reply to a key-chain pull for one contact. The body is decrypted with the
 * current account, then parsed by Gson using snake_case names, millisecond dates and a custom
 * KeyValueBlock deserializer. On success the contact's isKeyChainPull flag is cleared and the peer
 * chain goes to KeyUpdater for verification; a failure reason is only logged.
 */
package app.service;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer;
import com.gartanex.qtconnect.model.PullKeyChainModel;

import app.network.ApiClient;
import app.wire.packet.KeyValueBlock;
import app.eventbus.SecureChannel;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class KeyChainPullCallback implements ApiClient.Callback {
    public final KeyUpdater owner;
    public final Contact contact;

    public KeyChainPullCallback(KeyUpdater keyUpdater, Contact contact) {
        owner = keyUpdater;
        this.contact = contact;
    }

    @Override
    public void onSuccess(Response httpResponse) {
        timber.log.Timber.d("callKeyChainWebService %d ", httpResponse.code());
        try {
            ResponseBody body = httpResponse.body();
            byte[] responseBytes = body.bytes();
            String response = SecureChannel.decryptPayload(responseBytes, Account.Companion.getInstance());
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            builder.registerTypeAdapter(KeyValueBlock.class, new DigitalSignatureDeserializer());
            PullKeyChainModel pullKeyChainModel = builder.create().fromJson(response, PullKeyChainModel.class);

            if (pullKeyChainModel.success) {
                // Cleared before verification, so the flag stays false even if verifyPeerChain
                // then rejects the chain.
                contact.isKeyChainPull = false;
                KeyUpdater.verifyPeerChain(owner, pullKeyChainModel.peerCertificateKeyChainList, contact);
            } else {
                timber.log.Timber.e("Key chain pull %s", pullKeyChainModel.reason);
            }

        } catch (IOException e) {
            // Only IOException is caught here; any other exception from decrypting or parsing
            // leaves onSuccess.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code) {
        // Transport errors are only logged, leaving isKeyChainPull unchanged.
        timber.log.Timber.e("onFailure %d", code);
    }
}
