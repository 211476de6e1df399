/*
 * Backend stand-in (test class path): the server's own crypto, written on Bouncy Castle.
 * Ed25519 keys from 32-byte seeds, X25519 box keys from seeds (sk = first half of SHA-512(seed)),
 * the NaCl box (X25519 + HSalsa20 + XSalsa20-Poly1305, output tag || cipher text), HMAC-SHA512/256.
 */
package backend;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.util.Pack;

public final class NaCl {
    public static final SecureRandom RANDOM = new SecureRandom();

    private NaCl() {
    }

    public static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** An Ed25519 signing key: seed and public key. */
    public static final class SignKey {
        public final byte[] seed;
        public final byte[] publicKey;

        public SignKey(byte[] seed) {
            this.seed = seed.clone();
            this.publicKey = new Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().getEncoded();
        }

        public SignKey() {
            this(random(32));
        }

        public byte[] sign(byte[] data) {
            Ed25519Signer signer = new Ed25519Signer();
            signer.init(true, new Ed25519PrivateKeyParameters(seed, 0));
            signer.update(data, 0, data.length);
            return signer.generateSignature();
        }
    }

    public static boolean verify(byte[] data, byte[] signature, byte[] publicKey) {
        if (signature == null || signature.length != 64 || publicKey == null || publicKey.length != 32) {
            return false;
        }
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(false, new Ed25519PublicKeyParameters(publicKey, 0));
        signer.update(data, 0, data.length);
        return signer.verifySignature(signature);
    }

    /** An X25519 box key pair made from a 32-byte seed, as crypto_box_seed_keypair does. */
    public static final class BoxKey {
        public final byte[] secretKey;
        public final byte[] publicKey = new byte[32];

        public BoxKey(byte[] seed) {
            secretKey = Arrays.copyOf(sha512(seed), 32);
            X25519.scalarMultBase(secretKey, 0, publicKey, 0);
        }

        public BoxKey() {
            this(random(32));
        }
    }

    private static byte[] hsalsa20(byte[] key, byte[] in16) {
        byte[] c = "expand 32-byte k".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        int[] s = new int[16];
        s[0] = Pack.littleEndianToInt(c, 0);
        s[5] = Pack.littleEndianToInt(c, 4);
        s[10] = Pack.littleEndianToInt(c, 8);
        s[15] = Pack.littleEndianToInt(c, 12);
        for (int i = 0; i < 4; i++) {
            s[1 + i] = Pack.littleEndianToInt(key, 4 * i);
            s[11 + i] = Pack.littleEndianToInt(key, 16 + 4 * i);
            s[6 + i] = Pack.littleEndianToInt(in16, 4 * i);
        }
        int[] x = new int[16];
        Salsa20Engine.salsaCore(20, s, x);
        // salsaCore adds the input back; HSalsa20 takes the words before that addition
        int[] idx = {0, 5, 10, 15, 6, 7, 8, 9};
        byte[] out = new byte[32];
        for (int i = 0; i < 8; i++) {
            Pack.intToLittleEndian(x[idx[i]] - s[idx[i]], out, 4 * i);
        }
        return out;
    }

    private static byte[] sharedKey(byte[] theirPublic, byte[] ourSecret) {
        byte[] shared = new byte[32];
        if (!X25519.calculateAgreement(ourSecret, 0, theirPublic, 0, shared, 0)) {
            throw new IllegalArgumentException("bad public key");
        }
        return hsalsa20(shared, new byte[16]);
    }

    private static byte[] stream(byte[] key, byte[] nonce, byte[] in) {
        XSalsa20Engine engine = new XSalsa20Engine();
        engine.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
        byte[] out = new byte[in.length];
        engine.processBytes(in, 0, in.length, out, 0);
        return out;
    }

    private static byte[] poly1305(byte[] key, byte[] data, int off, int len) {
        Poly1305 mac = new Poly1305();
        mac.init(new KeyParameter(key));
        mac.update(data, off, len);
        byte[] tag = new byte[16];
        mac.doFinal(tag, 0);
        return tag;
    }

    /** crypto_box without the zero padding: tag (16) || cipher text. */
    public static byte[] box(byte[] message, byte[] nonce, byte[] theirPublic, byte[] ourSecret) {
        byte[] k = sharedKey(theirPublic, ourSecret);
        byte[] padded = new byte[32 + message.length];
        System.arraycopy(message, 0, padded, 32, message.length);
        byte[] s = stream(k, nonce, padded);
        byte[] out = new byte[16 + message.length];
        System.arraycopy(poly1305(Arrays.copyOf(s, 32), s, 32, message.length), 0, out, 0, 16);
        System.arraycopy(s, 32, out, 16, message.length);
        return out;
    }

    /** Opens box() output; throws on a bad tag. */
    public static byte[] open(byte[] boxed, byte[] nonce, byte[] theirPublic, byte[] ourSecret) {
        if (boxed.length < 16) {
            throw new SecurityException("box too short");
        }
        byte[] k = sharedKey(theirPublic, ourSecret);
        byte[] padded = new byte[32 + boxed.length - 16];
        System.arraycopy(boxed, 16, padded, 32, boxed.length - 16);
        byte[] s = stream(k, nonce, padded);
        byte[] polyKey = stream(k, nonce, new byte[32]);
        byte[] tag = poly1305(polyKey, padded, 32, padded.length - 32);
        if (!MessageDigest.isEqual(tag, Arrays.copyOf(boxed, 16))) {
            throw new SecurityException("box verification failed");
        }
        return Arrays.copyOfRange(s, 32, s.length);
    }

    public static byte[] hmacSha512256(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key, "HmacSHA512"));
            return Arrays.copyOf(mac.doFinal(data), 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] sha256(byte[] data) {
        return digest("SHA-256", data);
    }

    public static byte[] sha512(byte[] data) {
        return digest("SHA-512", data);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        int o = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, o, p.length);
            o += p.length;
        }
        return out;
    }
}
