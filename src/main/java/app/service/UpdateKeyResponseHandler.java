/*
 * Handles the server's answer to a key-update request made through KeyUpdater. Both callbacks
 * first clear the owner's keyUpdateInProgress flag, whatever the outcome. A response body is
 * decrypted for the account and parsed with Gson into UpdateKeyResponseMode. It is then either
 * accepted, which may rotate the account's key sets, or answered by regenerating a key set for the
 * version the server expects, or checked against the server's certificate. Outcomes reach the
 * optional CountListener as onClear() or as a numeric code through onCountChanged.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer;
import com.gartanex.qtconnect.model.UpdateKeyResponseMode;
import com.gartanex.qtconnect.services.QTConnectService;

import app.eventbus.AppUtils;
import app.eventbus.SecureChannel;
import app.listener.CountListener;
import app.network.ApiClient;
import app.wire.packet.KeyValueBlock;

import java.util.Arrays;

import okhttp3.Response;

public final class UpdateKeyResponseHandler implements ApiClient.Callback {

    /**
     * Receives the in-progress reset and performs the rotation, logging and regeneration of key
     * sets.
     */
    public final KeyUpdater owner;
    public final Account account;
    /**
     * The key set that was sent; at the version check it is compared by reference to
     * account.nextKeySet.
     */
    public final Account.KeySet keySet;
    /**
     * May be null; every notification checks it first.
     */
    public final CountListener listener;

    public UpdateKeyResponseHandler(KeyUpdater owner, Account account, Account.KeySet keySet, CountListener listener) {
        this.owner = owner;
        this.account = account;
        this.keySet = keySet;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Response response) {
        // Cleared before any parsing, so the flag is reset even when the body cannot be read or
        // decrypted.
        owner.keyUpdateInProgress = false;
        response.toString();
        try {
            byte[] body = response.body().bytes();
            // The body is decrypted with the account before it is treated as JSON text.
            String jsonString = SecureChannel.decryptPayload(body, account);
            GsonBuilder builder = new GsonBuilder();
            // Maps snake_case JSON names to camelCase fields, e.g. "update_key_version" to
            // updateKeyVersion.
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            // KeyValueBlock values in the response are built by DigitalSignatureDeserializer.
            builder.registerTypeAdapter(KeyValueBlock.class, new DigitalSignatureDeserializer());
            Gson gson = builder.create();
            UpdateKeyResponseMode result = gson.fromJson(jsonString, UpdateKeyResponseMode.class);
            // A success that carries an updateKeyVersion is accepted; a success without one
            // reports code 1002.
            if (result.success) {
                if (result.updateKeyVersion != null) {
                    Object[] os = {result.updateKeyVersion};
                    timber.log.Timber.d("UpdatedKeyVersion success %s", os);
                    // Before login the key sets always rotate; after login a duplicate update
                    // skips rotation but still reports onClear.
                    if (!account.isLoginSuccess) {
                        KeyUpdater.rotateKeySets(owner, account, keySet);
                    } else if (!result.duplicate) {
                        KeyUpdater.rotateKeySets(owner, account, keySet);
                    }

                    // onClear, key logging and the profile picture refresh run whether or not
                    // rotation happened.
                    if (listener != null)
                        listener.onClear();
                    KeyUpdater.logKeySets(owner, account);
                    if (QTConnectService.instance != null)
                        QTConnectService.instance.fetchProfilePictures(true);
                } else {
                    if (listener != null)
                        listener.onCountChanged(1002);
                }
            } else {
                if (result.currentVersion != null) {
                    // For example, latestVersion 4 gives expectedVersion 5, so a new key set made
                    // at version 3 is regenerated for version 5.
                    int expectedVersion = result.latestVersion + 1;
                    // A new local key set at another version is regenerated for the expected
                    // version and resent; the reused next set goes on to the certificate check.
                    if (keySet.keyVersion != expectedVersion && keySet != account.nextKeySet) {
                        owner.generateRequiredKeyForServer(account, expectedVersion, listener);
                    } else {
                        // Arrays.equals compares the certificates byte by byte, and a missing
                        // latestCertificate goes to the mismatch branch; account.nextKeySet must
                        // be non-null to reach the comparison.
                        if (result.latestCertificate != null && Arrays.equals(account.nextKeySet.signatureCertificate.toBytes(), result.latestCertificate.toBytes())) {
                            //both key versions are same and certificates are same
                            String message = "Success false, Server certificate still valid";
                            timber.log.Timber.d(message, new Object[0]);
                            if (listener != null)
                                listener.onClear();
                        } else {
                            //versions same but key certificates mismatch
                            String error = "Update key mismatch certificate";
                            AppUtils.logCertificate(error, result.latestCertificate, true);
                            // The user tag is built from Account.instance, not from the account
                            // field.
                            String tag = AppUtils.formatUserTag("Update key mismatch certificate User", Account.instance.qtPin);
                            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(tag));
                            // The account is flagged and saved with code 1006 before the listener
                            // hears the same code.
                            account.isLoginSuccess = false;
                            account.errorCode = 1006;
                            account.save();
                            timber.log.Timber.e("Something wrong happen, server latest key version %s", new Object[]{result.latestVersion});
                            if (listener != null)
                                listener.onCountChanged(1006);
                        }
                    }
                } else {
                    // A failure response without currentVersion reports 1002.
                    if (listener != null)
                        listener.onCountChanged(1002);
                }
            }
        } catch (Exception e) {
            // Any exception from reading, decrypting, parsing or the branches above ends here and
            // reports 1002.
            String err = e.toString();
            timber.log.Timber.e(err);
            if (listener != null)
                listener.onCountChanged(1002);
        }
    }

    @Override
    public void onError(int statusCode) {
        // The status code goes to the listener unchanged, on the same channel as the 1002 and 1006
        // codes.
        owner.keyUpdateInProgress = false;
        String err = String.valueOf(statusCode);
        timber.log.Timber.e(err);
        if (listener != null)
            listener.onCountChanged(statusCode);
    }
}
