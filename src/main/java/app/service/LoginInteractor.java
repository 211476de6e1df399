/*
 * Registers the device and links or relinks it with the server, keeping every result on the shared
 * Account.instance. generateRegistrationCode derives the registration code, master seed, counter
 * and relink token. requestRelink then makes a key pair and a relink code and posts a link or
 * relink request. processLinkResponse reads the server's reply: a "require_relink" answer derives
 * new tokens from the server counter and calls requestRelink again, and a success goes to
 * handleRelinkSuccess, which stores the auth code, saves the account and fetches server info.
 * Messages reach the login view through the listener.
 */
package app.service;

import android.provider.Settings;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.LinkRelinkSuccessModel;
import com.gartanex.qtconnect.utis.Encryption;
import com.raizlabs.android.dbflow.config.FlowManager;

import app.bitmask.FeatureMask;
import app.data.MessageRepository;
import app.eventbus.AppUtils;
import app.eventbus.TimeUtilsKt;
import app.listener.BaseListener;
import app.network.ApiClient;
import app.ui.login.LoginPresenter;

import timber.log.Timber;

import org.libsodium.jni.crypto.Point;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;


import org.json.JSONObject;
import org.libsodium.jni.SodiumJNI;

import support.util.FileUtils;

public class LoginInteractor {

    public final ApiClient httpClient;

    public LoginInteractor(final ApiClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * handleRelinkSuccess calls api.fetchServerInfo once the auth code is stored.
     */
    public KeyUpdater api;
    public FeatureMask storage;
    public ContactBackup sessionManager;
    public MessageRepository keyStore;

    /**
     * Every use casts this to LoginPresenter.ViewListener, so a listener of another type throws
     * ClassCastException. When it is null, messages and errors are dropped.
     */
    public BaseListener listener;

    /**
     * Three outcomes are possible. A reply with reason "require_relink" and success false starts a
     * relink. A reply with any other reason shows the server message or error 1003. A reply with
     * no reason and success true is passed on whole to handleRelinkSuccess. A reply with no reason
     * and success false does nothing.
     */
    public static void processLinkResponse(final LoginInteractor loginInteractor, final String requestBody) {
        try {
            JSONObject requestContent = new JSONObject(requestBody);
            // getString turns a JSON boolean into "true" or "false", so both a boolean and a
            // string parse. Any other text counts as false, and a missing key throws
            // JSONException.
            boolean success = Boolean.parseBoolean(requestContent.getString("success"));
            //there is a "reason"
            if (requestContent.has("reason")) {
                String reason = requestContent.getString("reason");

                if (!success && (reason != null && reason.equals("require_relink"))) {
                    // the server asks for a relink: derive the old and the next relink token from its counter
                    byte[] linkSalt = AppUtils.decodeBase64(requestContent.getString("link_salt"));
                    // The first four bytes of link_salt are read big-endian as the server counter,
                    // and a salt shorter than four bytes throws. For example, 00 00 00 05 gives 5,
                    // and the old relink token is derived from 5. The whole salt is kept as
                    // serverCounter.
                    int counter = ByteBuffer.wrap(linkSalt).getInt();
                    Account.instance.serverCounter = linkSalt;
                    Account.instance.oldRelinkToken = loginInteractor.deriveRelinkToken(
                            counter
                    );

                    // The increment runs before putInt, so continuing the example, the stored
                    // counter 00 00 00 06 and the new relinkToken both use 6. Integer.MAX_VALUE
                    // would wrap to Integer.MIN_VALUE.
                    Account.instance.counter = ByteBuffer.allocate(4)
                            .putInt(++counter)
                            .array();
                    Account.instance.relinkToken = loginInteractor.deriveRelinkToken(
                            counter
                    );

                    // requestRelink builds the relink code from the relinkToken set above. It
                    // posts to "relink" because oldRelinkToken is now set, unless
                    // deriveRelinkToken returned null.
                    loginInteractor.requestRelink(Account.instance);

                } else {

                    Timber.e("Can not process LINK response success = %b reason %s  ", success, reason);

                    if (requestContent.has("message")) {
                        String message = requestContent.getString("message");

                        BaseListener listener = loginInteractor.listener;
                        if (listener != null) {
                            LoginPresenter.ViewListener viewListener = (LoginPresenter.ViewListener) listener;
                            viewListener.this$0.view.showServerMessage(message);

                        }
                    } else {
                        // A failed reply with neither a relink request nor a server message falls
                        // back to the generic registration error.
                        loginInteractor.handleError(1003);
                    }
                }
            } else if (success)
                loginInteractor.handleRelinkSuccess(requestBody);

        } catch (Throwable ex) {
            // The JSONException or any other throwable leaves unwrapped, even though this method
            // declares no checked exceptions.
            throw sneakyThrow(ex);
        }
    }

    /**
     * A new 32-byte random seed is generated for each request, and only the seed is kept on the
     * account. The curve25519 key pair can be derived again from it, and the public key goes into
     * the request body.
     */
    public final void requestRelink(final Account account) {
        byte[] keySeed = Encryption.generateRandomKey();
        org.libsodium.jni.crypto.Util.checkLength(keySeed, 32);
        byte[] secretKey = new byte[32];
        byte[] publicKey = new byte[32];
        SodiumJNI.sodium_init();
        // A non-zero status from the seeded key-pair call aborts with "Failed to generate a key
        // pair" before the account is touched.
        org.libsodium.jni.crypto.Util.isValid(SodiumJNI.crypto_box_curve25519xsalsa20poly1305_seed_keypair(publicKey, secretKey, keySeed),
                "Failed to generate a key pair");
        new Point();
        org.libsodium.jni.crypto.Util.checkLength(publicKey, 32);
        org.libsodium.jni.crypto.Util.checkLength(secretKey, 32);
        account.deviceKeySeed = keySeed;

        // relink code = hash of relink token || timestamp
        long currentTimeMillis = System.currentTimeMillis();
        // The timestamp is appended as 8 big-endian bytes, so for an n-byte relinkToken the
        // SHA-512 input is n + 8 bytes. The same currentTimeMillis is passed to buildLinkRequest,
        // so the request carries the time that went into the code. A null relinkToken throws here.
        byte[] timeBytes = ByteBuffer.allocate(8)
                .putLong(currentTimeMillis)
                .array();
        ByteBuffer bb = ByteBuffer.allocate(account.relinkToken.length + timeBytes.length);
        bb.put(account.relinkToken);
        bb.put(timeBytes);
        byte[] data = bb.array();
        byte[] hashOutput = new byte[64];
        if (SodiumJNI.crypto_hash_sha512(hashOutput, data, data.length) != 0) {
            throw new RuntimeException("Unable to generate relink code");
        }
        // deriveMasterSeed reduces the 64-byte digest to reLinkCode, which handleRelinkSuccess
        // later combines with the server component into the auth code.
        byte[] reLinkCode = Encryption.deriveMasterSeed(hashOutput);
        account.reLinkCode = reLinkCode;

        // without an old relink token this is a first link, else a relink
        byte[] bytes;
        // A first link posts to "link" with FetchCallback and relink flag false. A relink posts to
        // "relink" with RelinkCallback and flag true. Both requests are sent as JSON.
        if (account.oldRelinkToken == null) {
            new Point();
            org.libsodium.jni.crypto.Util.checkLength(publicKey, 32);

            bytes = FileUtils.buildLinkRequest(account, publicKey, reLinkCode, false, currentTimeMillis);
            httpClient.postBytes(bytes,
                    httpClient.buildHttpsUrl("link"),
                    new FetchCallback(this),
                    "application/json");
        } else {

            new Point();
            org.libsodium.jni.crypto.Util.checkLength(publicKey, 32);

            bytes = FileUtils.buildLinkRequest(account, publicKey, reLinkCode, true, currentTimeMillis);
            httpClient.postBytes(bytes,
                    httpClient.buildHttpsUrl("relink"),
                    new RelinkCallback(this),
                    "application/json");

        }
    }

    /**
     * Passes the counter, serverIdentityKey, the whole master seed and its last 12 bytes to
     * generateRelinkToken, then runs the result through deriveMasterSeed. For the 64-byte seed
     * made by generateRegistrationCode, the tail is bytes 52 to 63. A null seed or one shorter
     * than 12 bytes throws.
     */
    public final byte[] deriveRelinkToken(final int counter) {
        byte[] masterSeedEnd = Arrays.copyOfRange(Account.instance.masterSeed, Account.instance.masterSeed.length - 12, Account.instance.masterSeed.length);
        byte[] token = Encryption.generateRelinkToken(counter, Account.instance.serverIdentityKey, masterSeedEnd, Account.instance.masterSeed);
        byte[] seed = Encryption.deriveMasterSeed(token);

        return seed;
    }

    /**
     * Each of the 65535 rounds hashes the previous round's output, so with SHA-512 the result is
     * 64 bytes whatever the input length. If the algorithm name is unknown, the trace is printed
     * and the input is returned unhashed.
     */
    public final byte[] hashIterated(byte[] data, String hashAlgo) {
        try {
            MessageDigest md = MessageDigest.getInstance(hashAlgo);
            // key stretching over 65535 rounds
            for (int i = 1; i <= 0xffff; i++) {
                md.reset();
                data = md.digest(data);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return data;
    }

    public final void handleRelinkSuccess(String responseMessage) {
        // The lower-case-with-underscores policy maps JSON keys such as server_component and
        // auth_identity_sign onto the model's camelCase fields.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        LinkRelinkSuccessModel linkRelinkSuccessModel = gson.fromJson(responseMessage, LinkRelinkSuccessModel.class);
        if (linkRelinkSuccessModel.success) {
            Account.instance.serverComponent = AppUtils.decodeBase64(linkRelinkSuccessModel.serverComponent);
            Account.instance.authIdentitySign = AppUtils.decodeBase64(linkRelinkSuccessModel.authIdentitySign);
            Account.instance.serverPublicKey = AppUtils.decodeBase64(linkRelinkSuccessModel.serverPublicKey);

            // client reLinkCode + server serverComponent => authCode
            byte[] authCode = Encryption.generateAuthCode(Account.instance.reLinkCode, Account.instance.serverComponent);
            Account.instance.authCode = authCode;

            // The error code is cleared and the state set to OFFLINE before save, so the saved
            // record holds the new keys, the auth code and this state together.
            Account.instance.errorCode = 0;
            Account.instance.setStatus(Account.State.OFFLINE);

            // bio holds the display name and the organization on two lines
            if (linkRelinkSuccessModel.bio != null && !linkRelinkSuccessModel.bio.isEmpty()) {
                // Only a bio of exactly two lines sets the names. For example, "Name\nOrg" sets
                // both, while a one-line or three-line bio leaves both unchanged.
                String[] names = linkRelinkSuccessModel.bio.split("\n");
                if (names.length == 2) {
                    Account.instance.setUserDisplayName(names[0]);
                    Account.instance.setOrganization(names[1]);
                }
            }

            Account.instance.save();

            // The server info request starts only after save, with LoginCallback receiving the
            // result.
            api.fetchServerInfo(Account.instance, new LoginCallback(this));
        } else {
            // Reached when the parsed model reports failure. The view gets generic error 1003, and
            // the server's reason is only logged.
            handleError(1003);
            Timber.e("ReLink Error %s", linkRelinkSuccessModel.reason);
        }
    }

    /**
     * There are three paths. If not restoring and the account already has a registration code and
     * a master seed, only the counter and relink token are renewed and the stored code is shown
     * again. If not restoring otherwise, a new code and an Argon2i master seed are made. Restoring
     * uses a fixed seed and shows no code. The last two paths both go on to derive insecureToken,
     * the counter and the relink token, and then save.
     */
    public void generateRegistrationCode(final BaseListener listener, int regOption, int primeFactor, final boolean restore) {

        Account accountInstance = Account.instance;

        // A null argument keeps any listener stored by an earlier call.
        if (listener != null)
            this.listener = listener;

        // an existing registration is reused: only the counter and the relink token are renewed
        if (!restore && accountInstance.registrationCode != null && !accountInstance.registrationCode.isEmpty() && accountInstance.masterSeed != null) {
            int counter = AppUtils.randomInt(0, 2147479994);
            // The counter is stored as 4 big-endian bytes. processLinkResponse later replaces it
            // and the relink token with values derived from the server's counter.
            accountInstance.counter = ByteBuffer.allocate(4).putInt(counter).array();
            accountInstance.relinkToken = deriveRelinkToken(counter);

            if (this.listener != null) {
                String registrationCode = accountInstance.registrationCode;
                ((LoginPresenter.ViewListener) this.listener).this$0.view.showRegistrationCode(registrationCode);
            }

            return;
        }

        byte[] masterSeedHolo;

        String registrationCode = "";
        if (!restore) {
            // registration token
            byte[] token = accountInstance.registrationToken == null ? AppUtils.randomBytes(64) : accountInstance.registrationToken;

            // salt
            byte[] salt = accountInstance.salt == null ? AppUtils.randomBytes(16) : accountInstance.salt;

            // registration code: stretched token hash plus a two-byte checksum
            byte[] reStretching = hashIterated(Encryption.deriveMasterSeed(token), "SHA-512");
            // The code body is the hex of the first 8 bytes of SHA-256 over the stretched token
            // hash, in upper case. The checksum below is SHA-256 of those hex characters, and its
            // first two and last two hex characters are appended.
            String codeTopOcc = AppUtils.bytesToHex(Arrays.copyOfRange(AppUtils.sha256(reStretching), 0, 8)).toUpperCase();

            MessageDigest msgDigest = null;
            try {
                msgDigest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            msgDigest.reset();
            byte[] hashKey = msgDigest.digest(codeTopOcc.getBytes());
            String checksumHex = AppUtils.bytesToHex(hashKey);
            if (checksumHex == null || checksumHex.isEmpty()) {
                throw new NullPointerException("value is null");
            }
            registrationCode = codeTopOcc
                    + checksumHex.substring(0, 2)
                    + checksumHex.substring(checksumHex.length() - 2);
            Timber.d("Registration code created");

            accountInstance.salt = salt;
            accountInstance.registrationToken = token;
            accountInstance.registrationCode = registrationCode;

            // The Android ID is logged with the current time to android_id.txt, then parsed as
            // hex. A non-hex ID throws NumberFormatException.
            String androidId = Settings.Secure.getString(
                    FlowManager.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String content = androidId + " " + TimeUtilsKt.formatNow() + "\n";
            AppUtils.logAsync(content, "android_id.txt");

            String binaryString = new BigInteger(androidId, 16).toString(2);
            BigInteger bigInteger = new BigInteger(binaryString, 2);
            // toByteArray is two's-complement, so leading zeros are dropped and a zero byte is
            // prepended when the top bit is set. For example, "ff" gives 00 FF and "0a" gives 0A.
            byte[] byteArr = bigInteger.toByteArray();

            // password input: server identity key || android id
            ByteBuffer bb = ByteBuffer.allocate(accountInstance.serverIdentityKey.length + byteArr.length);
            // serverIdentityKey must be non-null. It is the prefix of the password input and is
            // also passed as the Argon2i salt.
            bb.put(accountInstance.serverIdentityKey);
            bb.put(byteArr);

            // master seed via Argon2i, primeFactor selects the cost
            if (primeFactor == 0) {
                byte[] inputPtr = bb.array();
                byte[] serverIdentityKey = accountInstance.serverIdentityKey;
                masterSeedHolo = new byte[64];
                if (SodiumJNI.crypto_pwhash(masterSeedHolo, 64, inputPtr, inputPtr.length, serverIdentityKey, 10, SodiumJNI.crypto_pwhash_memlimit_moderate(), SodiumJNI.crypto_pwhash_alg_argon2i13()) != 0) {
                    throw new RuntimeException("Unable to generate master seed");
                }

            } else {
                byte[] inputPtr = bb.array();
                byte[] serverIdentityKey = accountInstance.serverIdentityKey;
                masterSeedHolo = new byte[64];
                if (SodiumJNI.crypto_pwhash(masterSeedHolo, 64, inputPtr, inputPtr.length, serverIdentityKey, 5, SodiumJNI.crypto_pwhash_memlimit_min(), SodiumJNI.crypto_pwhash_alg_argon2i13()) != 0) {
                    throw new RuntimeException("Unable to generate master seed");
                }

            }

        } else {
            // When restoring, the master seed is a fixed value decoded from an embedded Base64
            // constant. No registration code is made, so registrationCode stays empty.
            masterSeedHolo = AppUtils.decodeBase64("aOVGdFX9dUId1p58pr+nJftEQLAWzSsLrZK5EUKVLMfYxUkRxAAUZNbgmR4FwU4QKNbl0KvAnVcaKpwZ49zqIA==");

        }

        AppUtils.encodeBase64(masterSeedHolo);
        accountInstance.masterSeed = masterSeedHolo;

        // insecureToken is deriveMasterSeed applied to 65535 rounds of SHA-512 over the master
        // seed.
        accountInstance.insecureToken = Encryption.deriveMasterSeed(hashIterated(masterSeedHolo, "SHA-512"));

        int counter = AppUtils.randomInt(0, 2147479994);
        accountInstance.counter = ByteBuffer.allocate(4).putInt(counter).array();
        // This must run after masterSeed is assigned, because deriveRelinkToken reads
        // Account.instance.masterSeed, which is the same object as accountInstance.
        accountInstance.relinkToken = deriveRelinkToken(counter);

        // The view is notified only after the save, and never on restore.
        accountInstance.save();

        if (!restore && this.listener != null)
            ((LoginPresenter.ViewListener) this.listener).this$0.view.showRegistrationCode(registrationCode);

    }

    /**
     * When errorCodeToMessage returns the code itself as text, meaning no mapping exists, code 1
     * shows the backup retrieval error and every other code shows the registration error. For
     * example, an unmapped 1003 shows the registration error. Without a listener, nothing is
     * shown.
     */
    public final void handleError(int errorCode) {
        if (this.listener != null) {
            LoginPresenter.ViewListener viewListener = (LoginPresenter.ViewListener) this.listener;
            LoginPresenter.LoginView loginView = viewListener.this$0.view;
            String errorMessage = AppUtils.errorCodeToMessage(errorCode);

            if (errorMessage.equals(String.valueOf(errorCode)))
                errorMessage = (errorCode == 1) ? QTConnectApp.instance.getString(R.string.error_retrieve_backup) : QTConnectApp.instance.getString(R.string.error_registration);
            loginView.showError(errorMessage);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no ClassCastException occurs and the original
        // throwable propagates. The method never returns normally.
        throw (T) thrown;
    }
}
