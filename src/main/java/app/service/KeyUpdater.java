/*
 * Maintains an account's rolling old, current and next key sets and checks contacts' certificate
 * chains. ensureKeysUpToDate sets the keyUpdateInProgress guard, picks the next version and passes
 * control through generateRequiredKeyForServer to generateKeySet. That method derives new keys,
 * reuses, renews or freshly builds a signed certificate, and posts it to update_credentials.json
 * for UpdateKeyResponseHandler. fetchServerInfo instead runs ServerInfoTask on the IO dispatcher,
 * which generates seed and RSA keys and posts them to info.json through sendServerInfo. The static
 * helpers take the KeyUpdater as an explicit first argument and share its apiClient.
 */
package app.service;

import android.util.ArrayMap;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.eventbus.SecureChannel;
import app.eventbus.TimeUtilsKt;
import app.group.message.PacketFactory;
import app.listener.CountListener;
import app.network.ApiClient;
import app.wire.packet.KeyValueBlock;

import k.a0.a0;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;
import org.libsodium.jni.SodiumJNI;

import support.util.FileUtils;


import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/*
 * Generates, validates and rotates the account's key sets and signature certificates,
 * verifies peer certificate chains and uploads new credentials to the server.
 */
public final class KeyUpdater {

    /**
     * Single client reused by generateKeySet, notifyContactKeyChange and sendServerInfo for the
     * requests this class sends.
     */
    public ApiClient apiClient = new ApiClient();

    /**
     * Set by ensureKeysUpToDate so a second update cannot start. Within this class it is cleared
     * only when the next certificate is expired or generateKeySet throws; a successful upload does
     * not clear it here.
     */
    public boolean keyUpdateInProgress;


    /**
     * Returns at once. With an OK status the work runs on a new IO-dispatcher coroutine; otherwise
     * the callback, if any, gets 1006 on the calling thread.
     */
    public final void fetchServerInfo(Account account, CountListener callback) {
        if (account.isStatusOk()) {
            kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ServerInfoTask(account, callback, null));
        } else if (callback != null) {
            callback.onCountChanged(1006);
        }
    }

    /**
     * The version is one past the existing next key set, e.g. a next set at version 4 yields 5,
     * and it is 1 when there is no next set. While an update is in progress, a further call
     * returns without calling the listener.
     */
    public final void ensureKeysUpToDate(Account account, CountListener listener) {
        if (!account.isStatusOk()) {
            if (listener != null) {
                listener.onCountChanged(1006);
                return;
            }
            return;
        }
        if (!keyUpdateInProgress) {
            keyUpdateInProgress = true;
            int nextVersion = 1;
            Account.KeySet keySet = account.nextKeySet;
            if (keySet != null) {
                nextVersion = 1 + keySet.keyVersion;
            }
            generateRequiredKeyForServer(account, nextVersion, listener);
        }
    }

    /**
     * Appends a separator-terminated entry to user_key_details.txt. The time recorded is the
     * moment of logging, not a value read from the contact's certificate.
     */
    public final void logContactExpiry(Contact contact) {
        StringBuilder builder = new StringBuilder("Expiry Time of ");
        builder.append(contact.qtPin);
        builder.append(" is ");
        builder.append(TimeUtilsKt.formatNow());
        builder.append("\n");
        builder.append("==============================================================\n");
        AppUtils.logAsync(builder.toString(), "user_key_details.txt");
    }

    /**
     * Reads the signature certificate of each of the three key sets, so old, current and next must
     * all be non-null when this is called.
     */
    public static final void logKeySets(KeyUpdater keyUpdater, Account account) {
        StringBuilder builder = new StringBuilder("Certificate update time ");
        builder.append(TimeUtilsKt.formatNow());
        builder.append("\n");
        builder.append("------------------------------------old keySet----------------------------- \n");
        String simpleName = KeyUpdater.class.getSimpleName();
        Account.KeySet oldKeySet = account.oldKeySet;
        builder.append(AppUtils.logCertificate(simpleName, oldKeySet.signatureCertificate, false));
        builder.append("\n");
        builder.append("-----------------------------------current keySet-------------------------- \n");
        String currentSimpleName = KeyUpdater.class.getSimpleName();
        Account.KeySet currentKeySet = account.currentKeySet;
        builder.append(AppUtils.logCertificate(currentSimpleName, currentKeySet.signatureCertificate, false));
        builder.append("\n");
        builder.append("-----------------------------------next keySet----------------------------- \n");
        String nextSimpleName = KeyUpdater.class.getSimpleName();
        Account.KeySet nextKeySet = account.nextKeySet;
        builder.append(AppUtils.logCertificate(nextSimpleName, nextKeySet.signatureCertificate, false));
        builder.append("============================================================================\n\n");
        AppUtils.logAsync(builder.toString(), "user_key_details.txt");
    }

    /**
     * Shifts the key sets one slot. Once logged in with all slots filled, old takes current,
     * current takes the pending next and next takes the new set: old A, current B, next C with new
     * D gives B, C, D. Before a successful login, or when a slot is empty, that slot gets the new
     * set instead, so a first rotation leaves all three pointing at it.
     */
    public static final void rotateKeySets(KeyUpdater keyUpdater, Account account, Account.KeySet nextKeySet) {
        if (account.oldKeySet == null || !account.isLoginSuccess) {
            account.oldKeySet = nextKeySet;
        } else {
            // Old is updated before current is overwritten, so it receives the previous current
            // set; doing current first would copy the pending next set into both.
            Account.KeySet currentKeySet = account.currentKeySet;
            if (currentKeySet != null) {
                account.oldKeySet = currentKeySet;
            }
        }
        if (account.currentKeySet == null || !account.isLoginSuccess) {
            account.currentKeySet = nextKeySet;
        } else {
            Account.KeySet pendingKeySet = account.nextKeySet;
            if (pendingKeySet != null) {
                account.currentKeySet = pendingKeySet;
            }
        }
        account.nextKeySet = nextKeySet;
        account.save();
    }

    /**
     * Walks a contact's certificate list in order: the first must verify against the contact's
     * stored next certificate and each later one against its predecessor. The first failure marks
     * the contact with status 6 and canChatError -2, re-sends the contact request, saves and
     * stops, leaving the stored certificates unchanged. An empty list changes nothing.
     */
    public static final void verifyPeerChain(KeyUpdater keyUpdater, ArrayList<KeyValueBlock> peerCertificateList, Contact contact) {
        int size = peerCertificateList.size();
        for (int i = 0; i < size; i++) {
            KeyValueBlock certificate = peerCertificateList.get(i);
            if (i == 0) {
                KeyValueBlock nextPeerCertificate = contact.nextPeerSignatureCert;
                if (!keyUpdater.verifyCertificate(certificate, nextPeerCertificate)) {
                    timber.log.Timber.d("processKeyChain  reverification required for contact " + contact.qtPin);
                    keyUpdater.logContactExpiry(contact);
                    contact.status = 6;
                    contact.canChatError = -2;
                    keyUpdater.notifyContactKeyChange(contact);
                    contact.save();
                    return;
                }
            } else {
                KeyValueBlock previousCertificate = peerCertificateList.get(i - 1);
                if (!keyUpdater.verifyCertificate(certificate, previousCertificate)) {
                    String qtPin = contact.qtPin;
                    keyUpdater.logContactExpiry(contact);
                    contact.status = 6;
                    contact.canChatError = -2;
                    keyUpdater.notifyContactKeyChange(contact);
                    contact.save();
                    return;
                }
            }
            // After the last link verifies, the second-to-last becomes the peer signature
            // certificate and the last becomes the next one. A list X, Y, Z stores Y and Z, while
            // a single-item list stores that item in both.
            if (i == peerCertificateList.size() - 1) {
                if (peerCertificateList.size() > 1) {
                    contact.updatePeerSignatureCert(peerCertificateList.get(i - 1));
                    contact.nextPeerSignatureCert = peerCertificateList.get(i);
                } else {
                    contact.updatePeerSignatureCert(certificate);
                    contact.nextPeerSignatureCert = certificate;
                }
                contact.save();
            }
        }
    }

    /*
     * Checks the signature of the current certificate against the previous certificate's "V" key.
     * The validity periods are rejected when the current one starts after the previous one
     * ends or when it does not end after it starts.
     */
    public final boolean verifyCertificate(KeyValueBlock currentCertificate, KeyValueBlock previousCertificate) {
        // The first 64 bytes of the serialised certificate are the signature; the remaining bytes
        // are the data it signs.
        byte[] signature = ArraysKt.copyOfRange(currentCertificate.toBytes(), 0, 64);
        if (!Encryption.verifySignature(ArraysKt.copyOfRange(currentCertificate.toBytes(), 64, currentCertificate.toBytes().length), signature, previousCertificate.entries.get("V"))) {
            return false;
        }
        // The timestamp and checksum fields hold 8-byte big-endian longs for valid-from and
        // valid-to. With a previous valid-to of 1000, a certificate valid from 900 to 2000 passes.
        // One starting at 1100 fails, and so does one from 900 to 900.
        ByteBuffer currentValidFrom = ByteBuffer.wrap(currentCertificate.timestamp);
        long validFrom = currentValidFrom.getLong();
        ByteBuffer previousValidTo = ByteBuffer.wrap(previousCertificate.checksum);
        if (validFrom > previousValidTo.getLong()) {
            return false;
        }
        ByteBuffer currentValidTo = ByteBuffer.wrap(currentCertificate.checksum);
        long validTo = currentValidTo.getLong();
        ByteBuffer currentValidFromAgain = ByteBuffer.wrap(currentCertificate.timestamp);
        if (validTo <= currentValidFromAgain.getLong()) {
            return false;
        }
        return true;
    }

    /**
     * Creates fresh 32-byte seeds for a box key pair and a signing key, and a random 8-byte id,
     * collected as the I, E and V entries of the certificate body. Which certificate is uploaded
     * depends on the login state below. Unless the method returns early, the result is encrypted
     * and posted to update_credentials.json.
     */
    public final void generateKeySet(int versionNo, Account account, CountListener callback) {
        Account.KeySet keySet = new Account.KeySet();
        byte[] seedBytes = Encryption.generateRandomKey();
        keySet.keySeed = seedBytes;
        keySet.signingSeed = Encryption.generateRandomKey();
        keySet.keyVersion = versionNo;
        byte[] keySeed = keySet.keySeed;
        org.libsodium.jni.crypto.Util.checkLength(keySeed, 32);
        byte[] encryptionSecretKey = new byte[32];
        byte[] encryptionPublicKey = new byte[32];
        // Initialises libsodium before its native key-pair call. The box key pair is derived
        // deterministically from keySeed, so the seeds stored in the key set are enough to rebuild
        // it.
        SodiumJNI.sodium_init();
        org.libsodium.jni.crypto.Util.isValid(SodiumJNI.crypto_box_curve25519xsalsa20poly1305_seed_keypair(encryptionPublicKey, encryptionSecretKey, keySeed), "Failed to generate a key pair");
        byte[] signingSeed = keySet.signingSeed;
        byte[] signingPublicKey = Encryption.derivePublicKey(signingSeed);
        ByteBuffer idBuffer = ByteBuffer.wrap(AppUtils.randomBytes(8));
        long id = idBuffer.getLong();
        ArrayMap<String, byte[]> arrayMap = new ArrayMap<>();
        arrayMap.put("I", ByteBuffer.allocate(8).putLong(id).array());
        new w.c.a.c.a();
        org.libsodium.jni.crypto.Util.checkLength(encryptionPublicKey, 32);
        arrayMap.put("E", encryptionPublicKey);
        arrayMap.put("V", signingPublicKey);
        PacketFactory packetGenerator = new PacketFactory(null);
        KeyValueBlock certificate = null;
        // Being logged in or carrying an error code selects the renewal path, which reads
        // account.nextKeySet and so needs it non-null; otherwise a first, unchained certificate is
        // built.
        if (account.isLoginSuccess || account.errorCode != 0) {
            nextCertificate:
            {
                Account.KeySet nextKeySet = account.nextKeySet;
                // An expired next certificate stops the update. The account is marked not logged
                // in with error 1006, the in-progress flag is cleared and nothing is uploaded.
                if (AppUtils.isExpired(nextKeySet.signatureCertificate)) {
                    timber.log.Timber.d("Next certificate is expired");
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppUtils.formatUserTag("Next certificate is expired", Account.Companion.getInstance().qtPin)));
                    account.isLoginSuccess = false;
                    account.errorCode = 1006;
                    account.save();
                    keyUpdateInProgress = false;
                    if (callback != null) {
                        callback.onCountChanged(1006);
                    }
                    return;
                }
                // The pending next certificate is reused while the current one is not yet due for renewal
                if (!account.isNextUploadPending) {
                    Account.KeySet pendingKeySet = account.nextKeySet;
                    if (AppUtils.isCurrentlyValid(pendingKeySet.signatureCertificate)) {
                        Account.KeySet currentKeySet = account.currentKeySet;
                        ByteBuffer currentValidFromBuffer = ByteBuffer.wrap(currentKeySet.signatureCertificate.timestamp);
                        // Renewal is due once now passes the current set's valid-from plus the
                        // renewal interval plus the margin. With valid-from T, a 7-day interval
                        // and a 1-day margin, renewal starts after T plus 8 days. Until then the
                        // existing next set replaces the freshly made one, so the new seeds are
                        // dropped and the same certificate is uploaded again.
                        boolean renewalDue = currentValidFromBuffer.getLong() + AppConfig.renewalIntervalMillis + AppConfig.renewalMarginMillis < System.currentTimeMillis();
                        if (!renewalDue) {
                            timber.log.Timber.d("Next certificate is valid");
                            Account.KeySet validKeySet = account.nextKeySet;
                            certificate = validKeySet.signatureCertificate;
                            keySet = validKeySet;
                            break nextCertificate;
                        }
                    }
                }
                // Reached when an upload of the next certificate is still pending, the next
                // certificate is not currently valid, or renewal is due.
                timber.log.Timber.d("Generating next certificate");
                certificate = packetGenerator.buildKeyBundle(arrayMap, versionNo);
                Account.KeySet validFromKeySet = account.nextKeySet;
                ByteBuffer validFromBuffer = ByteBuffer.wrap(validFromKeySet.signatureCertificate.timestamp);
                long currentValidFrom = validFromBuffer.getLong();
                Account.KeySet validToKeySet = account.nextKeySet;
                ByteBuffer validToBuffer = ByteBuffer.wrap(validToKeySet.signatureCertificate.checksum);
                long currentValidTo = validToBuffer.getLong();
                Date fromDate = TimeUtilsKt.startOfDay(AppConfig.renewalMarginMillis + currentValidFrom);
                Date toDate = TimeUtilsKt.startOfDay(currentValidTo);
                TimeUnit.DAYS.convert(toDate.getTime() - fromDate.getTime(), TimeUnit.MILLISECONDS);
                // The new certificate starts one renewal interval after the existing next
                // certificate's valid-from and lasts one validity period. For example, valid-from
                // day 10, a 7-day interval and a 30-day period give day 17 to day 47.
                long nextValidFrom = currentValidFrom + AppConfig.renewalIntervalMillis;
                TimeUnit.MILLISECONDS.toDays(AppConfig.validityPeriodMillis);
                long nextValidTo = nextValidFrom + AppConfig.validityPeriodMillis;
                StringBuilder builder = new StringBuilder("Certificate create time  ");
                builder.append(TimeUtilsKt.formatNow());
                builder.append(" \n\n");
                builder.append("CurrentValidFrom : ");
                builder.append(TimeUtilsKt.formatTimestamp(currentValidFrom));
                builder.append(" \n");
                builder.append("CurrentValidTo   : ");
                builder.append(TimeUtilsKt.formatTimestamp(currentValidTo));
                builder.append(" \n");
                builder.append("nextValidFrom    : ");
                builder.append(TimeUtilsKt.formatTimestamp(nextValidFrom));
                builder.append(" \n");
                builder.append("nextValidTo      : ");
                builder.append(TimeUtilsKt.formatTimestamp(nextValidTo));
                builder.append(" \n");
                builder.append("\n");
                AppUtils.logAsync(builder.toString(), "validity.txt");
                // Validity and version are written before serialising, so the signature over bytes
                // 64 to 175 covers them.
                byte[] validFromBytes = ByteBuffer.allocate(8).putLong(nextValidFrom).array();
                certificate.timestamp = validFromBytes;
                byte[] validToBytes = ByteBuffer.allocate(8).putLong(nextValidTo).array();
                certificate.checksum = validToBytes;
                Account.KeySet versionKeySet = account.nextKeySet;
                // The stored version is the existing next set's keyVersion, or 0 without one, not
                // versionNo.
                byte[] versionBytes = ByteBuffer.allocate(4).putInt(versionKeySet != null ? versionKeySet.keyVersion : 0).array();
                certificate.salt = versionBytes;
                // Signing with the existing next set's seed chains the new certificate to it. This
                // matches verifyCertificate, which checks a certificate against its predecessor's
                // V key.
                byte[] nextActive = Arrays.copyOfRange(certificate.toBytes(), 64, 175);
                Account.KeySet signingKeySet = account.nextKeySet;
                byte[] signingKey = signingKeySet.signingSeed;
                Encryption.normalizeSigningKey(signingKey);
                byte[] signature = Encryption.signWithSeed(nextActive, signingKey);
                certificate.publicKey = signature;
                keySet.signatureCertificate = certificate;
                account.isNextUploadPending = false;
            }
        } else {
            // The fresh certificate is not signed by an earlier set. Marking its upload pending
            // makes the next renewal-path run build a new certificate instead of reusing this one.
            timber.log.Timber.d("Fresh key set");
            certificate = packetGenerator.buildKeyBundle(arrayMap, versionNo);
            keySet.signatureCertificate = certificate;
            account.isNextUploadPending = true;
        }
        String simpleName = KeyUpdater.class.getSimpleName();
        AppUtils.logCertificate(simpleName + " next ketSet", certificate, true);
        byte[] keybundle = certificate.toBytes();
        JSONObject json = a0.b1(account);
        // A failure to add the bundle is only logged, and the request is still sent without
        // key_set.
        try {
            json.put("key_set", AppUtils.encodeBase64(keybundle));
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        String jsonString = json.toString();
        byte[] bytes = jsonString.getBytes();
        // The pending-upload flag is saved before encryption and posting, so it stays set if
        // anything later fails or the request never completes.
        account.isUploadPending = true;
        account.save();
        byte[] payload = SecureChannel.encryptPayload(account, bytes);
        Account activeAccount = Account.Companion.getInstance();
        // The auth value is SHA-256 of SHA-256(reLinkCode) followed by SHA-256(serverComponent),
        // with the stored authIdentitySign appended and the whole Base64-encoded. It is built from
        // Account.Companion.getInstance(), not from the account argument.
        byte[] sha = Encryption.sha256(activeAccount.reLinkCode);
        byte[] p1p2 = Encryption.concatArrays(sha, Encryption.sha256(activeAccount.serverComponent));
        byte[] authIdentitySign = Encryption.sha256(p1p2);
        byte[] accountSign = activeAccount.authIdentitySign;
        String authSignEncoded = AppUtils.encodeBase64(Encryption.concatArrays(authIdentitySign, accountSign));
        ApiClient apiClient = this.apiClient;
        // The handler receives the chosen key set, either the reused next set or the newly built
        // one, together with the callback.
        UpdateKeyResponseHandler handler = new UpdateKeyResponseHandler(this, account, keySet, callback);
        apiClient.postWithAuth("application/chlorium-box", authSignEncoded, payload, apiClient.buildHttpsUrl("update_credentials.json"), handler);
    }


    /**
     * Re-sends an add request for the contact's pin and name through AmigoRequestHandler, using
     * the message service held by QTConnectService.instance.
     */
    public final void notifyContactKeyChange(Contact contact) {
        MessageService messageService = QTConnectService.instance.messageService;
        ApiClient apiClient = this.apiClient;
        new AmigoRequestHandler(messageService, null, apiClient).addContact(contact.qtPin, contact.contactName, null, false);
    }

    /**
     * Any exception from generateKeySet clears the in-progress flag and reports 1002, so a failed
     * attempt does not block later updates.
     */
    public final void generateRequiredKeyForServer(Account account, int versionNo, CountListener callback) {
        try {
            generateKeySet(versionNo, account, callback);
        } catch (Exception e) {
            Object[] args = {e.toString()};
            timber.log.Timber.e("generateRequiredKeyForServer %s", args);
            keyUpdateInProgress = false;
            if (callback != null) {
                callback.onCountChanged(1002);
            }
        }
    }

    /**
     * Builds the same auth value as generateKeySet and posts the encrypted payload to info.json.
     * The encoded private key is handed to GetInfoCallback along with the callback.
     */
    public static final void sendServerInfo(KeyUpdater keyUpdater, Account account, byte[] encrypted, byte[] privateKeyEncoded, CountListener callback) {
        Account activeAccount = Account.Companion.getInstance();
        byte[] sha = Encryption.sha256(activeAccount.reLinkCode);
        byte[] p1p2 = Encryption.concatArrays(sha, Encryption.sha256(activeAccount.serverComponent));
        byte[] authIdentitySign = Encryption.sha256(p1p2);
        byte[] accountSign = activeAccount.authIdentitySign;
        String authSignEncoded = AppUtils.encodeBase64(Encryption.concatArrays(authIdentitySign, accountSign));
        ApiClient apiClient = keyUpdater.apiClient;
        GetInfoCallback handler = new GetInfoCallback(account, privateKeyEncoded, callback);
        apiClient.postWithAuth("application/chlorium-box", authSignEncoded, encrypted, apiClient.buildHttpsUrl("info.json"), handler);
    }

    /**
     * Coroutine body launched by fetchServerInfo. invoke and create each build a new instance
     * bound to the given continuation.
     */
    final class ServerInfoTask extends SuspendLambda implements Function2<Object, Object, Object> {
        private final Account account;
        private final CountListener listener;

        @Override
        public final Object invoke(Object scope, Object completion) {
            Continuation continuation = (Continuation) completion;
            return new ServerInfoTask(account, listener, continuation).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object $result) {
            // Rethrows a failure passed in by the coroutine machinery before any work starts.
            kotlin.ResultKt.throwOnFailure($result);
            try {
                // The database is cleared first, so a later failure leaves it cleared while the
                // listener still gets 1006.
                AppUtils.clearDatabase();
                byte[] keySeed = Encryption.generateRandomKey();
                account.resourcesAccessSeed = keySeed;
                int keySize = 4096;
                KeyPairGenerator kpgen = KeyPairGenerator.getInstance("RSA");
                kpgen.initialize(keySize);
                KeyPair keyPair = kpgen.genKeyPair();
                // The seed-derived public key is Base64-encoded with flag 2 (NO_WRAP, no line
                // breaks) and sent alongside the X.509-encoded RSA public key.
                String encodedPublicKey = Base64.encodeToString(Encryption.derivePublicKey(keySeed), 2);
                PublicKey publicKey = keyPair.getPublic();
                byte[] json = FileUtils.buildCredentialsJson(account, encodedPublicKey, publicKey.getEncoded());
                byte[] encrypted = SecureChannel.encryptPayload(account, json);
                KeyUpdater keyUpdater = KeyUpdater.this;
                // The PKCS#8-encoded private key is not part of the encrypted payload; it is
                // passed on to the response handler.
                PrivateKey privateKey = keyPair.getPrivate();
                byte[] encoded = privateKey.getEncoded();
                KeyUpdater.sendServerInfo(keyUpdater, account, encrypted, encoded, listener);
            } catch (Exception e) {
                timber.log.Timber.e(e);
                FirebaseCrashlytics.getInstance().recordException(e);
                CountListener countListener = listener;
                if (countListener != null) {
                    countListener.onCountChanged(1006);
                }
            }
            return Unit.INSTANCE;
        }

        ServerInfoTask(Account account, CountListener listener, Continuation continuation) {
            super(2, continuation);
            this.account = account;
            this.listener = listener;
        }

        @Override
        public final Continuation<Unit> create(Object value, Continuation<?> completion) {
            return (Continuation) new ServerInfoTask(account, listener, completion);
        }
    }
}
