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

import u.b0;
import u.d0;

public final class KeyChainPullCallback implements ApiClient.Callback {
    public final KeyUpdater owner;
    public final Contact contact;

    public KeyChainPullCallback(KeyUpdater keyUpdater, Contact contact) {
        owner = keyUpdater;
        this.contact = contact;
    }

    @Override
    public void onSuccess(b0 httpResponse) {
        timber.log.Timber.d("callKeyChainWebService %d ", httpResponse.q);
        try {
            d0 body = httpResponse.u_3;
            byte[] responseBytes = body.a();
            String response = SecureChannel.decryptPayload(responseBytes, Account.Companion.getInstance());
            GsonBuilder builder = new GsonBuilder();
            builder.datePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            builder.fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES;
            builder.b(KeyValueBlock.class, new DigitalSignatureDeserializer());
            PullKeyChainModel pullKeyChainModel = builder.create().b(response, PullKeyChainModel.class);

            if (pullKeyChainModel.success) {
                contact.isKeyChainPull = false;
                KeyUpdater.verifyPeerChain(owner, pullKeyChainModel.peerCertificateKeyChainList, contact);
            } else {
                timber.log.Timber.e("Key chain pull %s", pullKeyChainModel.reason);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code) {
        timber.log.Timber.e("onFailure %d", code);
    }
}
