/*
 * Wraps and unwraps server payloads in a libsodium box, keyed by a device key pair derived from
 * the account's seed and the server public key, and authenticated with HMAC-SHA512/256 under a key
 * hashed from account fields. encryptPayload and decryptPayload share one framing: random padding
 * around the payload inside the box, a 24-byte nonce in front and a 32-byte tag at the end.
 * verifyBootTrap checks clock skew and then walks a three-level signed key chain from a built-in
 * root key, updating the account's update flags, pinned identity and active certificate. parseInfo
 * deserializes server info JSON, saves its parts and runs the boot-trap check with saving enabled.
 */
package app.eventbus;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.BootTrap;
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer;
import com.gartanex.qtconnect.model.Info;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.utis.Encryption;

import app.wire.packet.KeyValueBlock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.libsodium.jni.SodiumJNI;
import org.libsodium.jni.crypto.Util;

import w.c.a.a;
import w.c.a.e.b;

public final class SecureChannel {

    /**
     * Returns nonce, then box ciphertext of the padded payload, then an HMAC over those first two
     * parts; decryptPayload undoes exactly this layout.
     */
    public static final byte[] encryptPayload(final Account account, byte[] payload) {

        byte[] hMacKey = SecureChannel.buildHmacKey(account);
        //Let us put the rest into a nacl box
        byte[] publicKeyBytes = account.serverPublicKey;
        byte[] privateKeyBytes = account.deviceKeySeed;
        // Derive the device key pair from the stored seed
        Util.checkLength(privateKeyBytes, 32);
        byte[] secretKey = new byte[32];
        byte[] publicKey = new byte[32];
        a.a();
        Util.isValid(SodiumJNI.crypto_box_curve25519xsalsa20poly1305_seed_keypair(publicKey, secretKey, privateKeyBytes),
                "Failed to generate a key pair");
        byte[] devicePrivateKey = new b(secretKey).a_4;

        // Padding layout: seven random bytes, a length byte L and L random bytes, then a length
        // byte M, the payload and M random bytes. Both lengths fit in one byte so decryptPayload
        // can read them back. For example, L=5, M=4 and a 10-byte payload give 7+1+5+1+10+4 = 28
        // bytes.
        byte[] sevenRandomBytes = AppUtils.randomBytes(7);
        int randomByteLength = AppUtils.randomInt(3, 35);
        byte[] randomByteLengthArray = new byte[]{(byte) randomByteLength};
        byte[] randomBytes = AppUtils.randomBytes(randomByteLength);
        int randomNextByteLength = AppUtils.randomInt(3, 29);
        byte[] randomNextByteLengthArray = new byte[]{(byte) randomNextByteLength};
        byte[] randomNextBytes = AppUtils.randomBytes(randomNextByteLength);

        byte[] pData = ByteBuffer.allocate(sevenRandomBytes.length +
                randomByteLengthArray.length +
                randomBytes.length +
                randomNextByteLengthArray.length +
                payload.length +
                randomNextBytes.length).

                put(sevenRandomBytes).
                put(randomByteLengthArray).
                put(randomBytes).put(randomNextByteLengthArray)
                .put(payload)
                .put(randomNextBytes)
                .array();
        // A fresh 24-byte nonce for each call, prepended in the clear so the receiver can open the
        // box.
        byte[] nonce = AppUtils.randomBytes(24);

        byte[] nonceWithBoxData = Encryption.concatArrays(nonce, Encryption.boxEncrypt(publicKeyBytes, devicePrivateKey, nonce, pData));
        // The tag covers the nonce as well as the ciphertext, so a change to either fails
        // verification in decryptPayload.
        byte[] hmacDigest = new byte[SodiumJNI.crypto_auth_hmacsha512256_bytes()];
        SodiumJNI.crypto_auth_hmacsha512256(hmacDigest, nonceWithBoxData, nonceWithBoxData.length, hMacKey);

        return Encryption.concatArrays(nonceWithBoxData, hmacDigest);
    }

    /**
     * SHA-256 of reLinkCode followed by serverComponent, giving a 32-byte key; both ends must hold
     * the same two values for tags to match.
     */
    public static final byte[] buildHmacKey(Account account){
        byte[] locHash = account.reLinkCode;
        byte[] serverComponent = account.serverComponent;
        byte[] seed = Encryption.concatArrays(locHash, serverComponent);
        return Encryption.sha256(seed);
    }

    /**
     * Returns the UTF-8 payload text. Any failure, including a bad tag or an empty result, escapes
     * as the original throwable through sneakyThrow.
     */
    public static final String decryptPayload(byte[] infoJsonBytes, Account account) {
        try {
            //START BY UNWRAPPING THE HMAC_DIGEST
            byte[] hMacKey = SecureChannel.buildHmacKey(account);
            byte[] theirPublicKey = account.serverPublicKey;
            byte[] privateKeyBytes = account.deviceKeySeed;
            // Derive the device key pair from the stored seed
            Util.checkLength(privateKeyBytes, 32);
            byte[] secretKey = new byte[32];
            byte[] publicKey = new byte[32];
            a.a();
            Util.isValid(SodiumJNI.crypto_box_curve25519xsalsa20poly1305_seed_keypair(publicKey, secretKey, privateKeyBytes),
                    "Failed to generate a key pair");
            byte[] devicePrivateKey = new b(secretKey).a_4;
            byte[] boxDecryptedOutput;
            // The last 32 bytes are the tag, and everything before them (nonce plus box) is what
            // the tag was computed over. Input shorter than 32 bytes makes copyOfRange throw.
            byte[] encryptedPayload = Arrays.copyOfRange(infoJsonBytes, 0, infoJsonBytes.length - 32);
            byte[] hMacBytes = Arrays.copyOfRange(infoJsonBytes, infoJsonBytes.length - 32, infoJsonBytes.length);
            final boolean hmacIsOk =
                    (SodiumJNI.crypto_auth_hmacsha512256_verify(hMacBytes, encryptedPayload, encryptedPayload.length, hMacKey) == 0);
            // Verification runs before decryption, so a message with a wrong tag never reaches the
            // box.
            if (!hmacIsOk) {
                throw new Exception("HMac verification failed");
            }
            boxDecryptedOutput = Encryption.decryptWithBox(theirPublicKey, devicePrivateKey, encryptedPayload);
            // Skip the seven random bytes, the padding length byte and the padding
            byte[] hMac = Arrays.copyOfRange(boxDecryptedOutput, boxDecryptedOutput[7] + 8, boxDecryptedOutput.length);
            byte[] payloadBytes;
            // hMac[0] is M. Dropping it and the last M bytes leaves the payload; for example, a
            // 15-byte slice with M=4 keeps indices 1 to 11, which are the 10 payload bytes.
            payloadBytes = Arrays.copyOfRange(hMac, 1, hMac.length - hMac[0]);
            String text = new String(payloadBytes, StandardCharsets.UTF_8);
            // An empty payload is treated as a decryption failure.
            if (text.length() == 0) {
                throw new Exception("Error in decryption");
            }
            return text;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns 100 on success and 1000 when the server time is outside the five-minute window. It
     * returns 1001 for a root, identity or active-block failure and 1005 for a primary failure.
     * The save flag controls identity pinning and whether the active certificate is persisted.
     */
    public static final int verifyBootTrap(BootTrap bootTrap, Account account, boolean save) {

        // Checked first, so a skewed clock returns before any account field changes.
        final boolean inSync = TimeUtilsKt.isWithinRange(Long.parseLong(bootTrap.time), AppConfig.fiveMinuteMillis);
        if (!inSync) {
            timber.log.Timber.e("Check your system date and time", new Object[0]);
            return 1000;
        }
        // forceUpdate raises the flag to 2 only when updatesAvailable is also set; the else branch
        // clears both flags without calling save here.
        if (bootTrap.updatesAvailable) {
            account.setUpdateFlag(1);
            if (bootTrap.forceUpdate) {
                account.setUpdateFlag(2);
            }
            account.save();
        } else {
            account.clearUpdateFlag(1);
            account.clearUpdateFlag(2);
        }
        KeyValueBlock keyChainRoot = bootTrap.keyChain.root;
        String rootKey = AppConfig.bootTrapRootKey;
        byte[] trustedRootKey = AppUtils.decodeBase64(rootKey);


        //We verify the root using the inbuilt root key
        byte[] rootKeyVerBytes = keyChainRoot.toBytes();
        // Each block's toBytes output starts with a 64-byte signature over the remaining bytes.
        byte[] receivedRootSig = Arrays.copyOfRange(rootKeyVerBytes, 0, 64);
        byte[] data = Arrays.copyOfRange(rootKeyVerBytes, 64, rootKeyVerBytes.length);
        final boolean signatureIsVerified = Encryption.verifySignature(data, receivedRootSig, trustedRootKey);
        // A block passes when its signature verifies and it is either currently valid or carries
        // no "V" entry. Failures are reported to Crashlytics and recorded on the account before
        // returning.
        if (!(signatureIsVerified && (AppUtils.isCurrentlyValid(keyChainRoot) || !keyChainRoot.entries.containsKey("V")))) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(
                    AppUtils.formatUserTag("Root Signature validation error", Account.Companion.getInstance().qtPin)));
            account.isLoginSuccess = false;
            account.errorCode = 1001;
            account.save();
            return 1001;
        }
        if (save) {
            // The first time, the SHA-512 of the root's "I" entry is pinned; later calls with save
            // must match the pinned hash or fail with 1001.
            if (bootTrap.keyChain.root.entries.containsKey("I")) {
                if (account.serverIdentityKey != null) {
                    boolean sameKeyIdentifiers = Arrays.equals(account.serverIdentityKey, AppUtils.sha512(bootTrap.keyChain.root.entries.get("I")));
                    if (!sameKeyIdentifiers) {
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(
                                AppUtils.formatUserTag("Invalid serer error", Account.Companion.getInstance().qtPin)));
                        account.isLoginSuccess = false;
                        account.errorCode = 1001;
                        account.save();
                        return 1001;
                    }
                }
                account.serverIdentityKey = AppUtils.sha512(bootTrap.keyChain.root.entries.get("I"));
                account.save();
            }
        }

        KeyValueBlock keyChainPrimary = bootTrap.keyChain.primary;
        // Each level is verified with the "V" entry of the level above: root "V" checks primary,
        // and primary "V" checks active.
        byte[] primaryKey = bootTrap.keyChain.root.entries.get("V");
        byte[] primaryVerBytes = keyChainPrimary.toBytes();
        byte[] receivedPrimarySig = Arrays.copyOfRange(primaryVerBytes, 0, 64);
        byte[] primaryData = Arrays.copyOfRange(primaryVerBytes, 64, primaryVerBytes.length);
        final boolean signatureIsVerifiedForPrimary = Encryption.verifySignature(primaryData, receivedPrimarySig, primaryKey);
        if (!(signatureIsVerifiedForPrimary && (AppUtils.isCurrentlyValid(keyChainPrimary) || !keyChainPrimary.entries.containsKey("V")))) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(
                    AppUtils.formatUserTag("Primary Signature error", Account.Companion.getInstance().qtPin)));
            account.isLoginSuccess = false;
            account.errorCode = 1005;
            account.save();
            return 1005;
        }
        KeyValueBlock keyChainActive = bootTrap.keyChain.active;
        byte[] activeKey = bootTrap.keyChain.primary.entries.get("V");
        byte[] activeVerBytes = keyChainActive.toBytes();
        byte[] receivedActiveSig = Arrays.copyOfRange(activeVerBytes, 0, 64);
        byte[] activeData = Arrays.copyOfRange(activeVerBytes, 64, activeVerBytes.length);
        final boolean signatureIsVerifiedForActive = Encryption.verifySignature(activeData, receivedActiveSig, activeKey);
        if ((signatureIsVerifiedForActive && (AppUtils.isCurrentlyValid(keyChainActive) || !keyChainActive.entries.containsKey("V")))) {
            // Only a fully verified chain stores the active block on the account, and it is
            // persisted only when save is true.
            account.activeServerCertificate = bootTrap.keyChain.active;
            if (save) {
                account.save();
            }
            return 100;
        }

        // An active-block failure returns 1001 without touching the account's login fields.
        return 1001;
    }

    /**
     * Returns null if parsing or any save throws an Exception, or if the JSON parses to null.
     */
    public static final Info parseInfo(Account account,String infoJson,final byte[] privateKey)
    {
        // Same Gson setup as TimeSyncCallback: snake_case field names, a fixed UTC timestamp
        // pattern, and DigitalSignatureDeserializer for KeyValueBlock fields.
        GsonBuilder gb = new GsonBuilder();
        gb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        gb.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gb.registerTypeAdapter(KeyValueBlock.class, new DigitalSignatureDeserializer());
        Gson locGson = gb.create();

        Info info;
        try {
            info = locGson.fromJson(infoJson, Info.class);
            if (info != null) {
                // Each relay list is re-serialized to a JSON string and stored in its own string
                // field next to the list.
                String strTcpRelay = locGson.toJson(info.resources.tcp_relays, new TypeToken<List<? extends RelayResources.Relay>>() {
                }.getType());
                info.resources.tcpRelay = strTcpRelay;
                String strUdpRelay = locGson.toJson(info.resources.udp_relays, new TypeToken<List<? extends RelayResources.Relay>>() {
                }.getType());
                info.resources.udpRelay = strUdpRelay;
                String strMediaServer = locGson.toJson(info.resources.media_servers, new TypeToken<List<? extends RelayResources.Relay>>() {
                }.getType());
                info.resources.mediaServer = strMediaServer;
                String strMqttServer = locGson.toJson(info.resources.mqtt_servers, new TypeToken<List<? extends RelayResources.Relay>>() {
                }.getType());
                info.resources.mqttServer = strMqttServer;
                String strGroupApiServer = locGson.toJson(info.resources.group_api_servers, new TypeToken<List<? extends RelayResources.Relay>>() {
                }.getType());
                info.resources.groupApiServer = strGroupApiServer;
                Account.Companion.getInstance().isBioEditable = info.canEditBio;
                if (info.enterpriseConfiguration != null) {
                    info.enterpriseConfiguration.save();
                }
                info.resources.save();
                // The private key is set before mqttCredentials.save, so the saved credentials
                // include it in base64.
                info.mqttCredentials.mqttPrivateKey = AppUtils.encodeBase64(privateKey);
                info.accessCredentials.save();
                info.mqttCredentials.save();

                if (info.bootTrap != null) {
                    // The boot-trap result code replaces info.errorCode only when a boot trap is
                    // present.
                    info.errorCode = verifyBootTrap(info.bootTrap, account,true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
