/*
 * Stand-in for libsodium-jni's org.libsodium.jni.SodiumJNI, the JNI binding of the native libsodium
 * library (which has no JVM build). Only the functions our code calls, with libsodium's byte
 * layouts and return codes (0 ok, -1 failure); the primitives are handed on to Bouncy Castle.
 */
package org.libsodium.jni;

import java.security.MessageDigest;
import java.security.SecureRandom;

import org.bouncycastle.crypto.digests.Blake2bDigest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.math.ec.rfc8032.Ed25519;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;

public class SodiumJNI {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int MACBYTES = 16;

    /**
     * This always returns 0, even on repeated calls. libsodium returns 0 only the first time, 1
     * when already initialised and -1 on failure.
     */
    public static int sodium_init() {
        return 0;
    }

    public static void randombytes(byte[] buf, int len) {
        byte[] r = new byte[len];
        RANDOM.nextBytes(r);
        System.arraycopy(r, 0, buf, 0, len);
    }

    // ---- hashing and MACs

    public static int crypto_hash_sha512(byte[] out, byte[] in, int inlen) {
        SHA512Digest d = new SHA512Digest();
        d.update(in, 0, inlen);
        d.doFinal(out, 0);
        return 0;
    }

    public static int crypto_generichash_blake2b(byte[] out, int outlen, byte[] in, int inlen, byte[] key, int keylen) {
        if (outlen < 1 || outlen > 64 || keylen > 64) return -1;
        Blake2bDigest d = new Blake2bDigest(keylen == 0 ? null : Arrays.copyOf(key, keylen), outlen, null, null);
        d.update(in, 0, inlen);
        d.doFinal(out, 0);
        return 0;
    }

    public static int crypto_auth_hmacsha512256_bytes() {
        return 32;
    }

    public static int crypto_auth_hmacsha512256(byte[] out, byte[] in, int inlen, byte[] k) {
        System.arraycopy(hmacSha512256(in, inlen, k), 0, out, 0, 32);
        return 0;
    }

    public static int crypto_auth_hmacsha512256_verify(byte[] h, byte[] in, int inlen, byte[] k) {
        if (h == null || h.length < 32) return -1;
        return MessageDigest.isEqual(Arrays.copyOf(h, 32), hmacSha512256(in, inlen, k)) ? 0 : -1;
    }

    private static byte[] hmacSha512256(byte[] in, int inlen, byte[] k) {
        HMac mac = new HMac(new SHA512Digest());
        mac.init(new KeyParameter(Arrays.copyOf(k, 32)));
        mac.update(in, 0, inlen);
        byte[] full = new byte[64];
        mac.doFinal(full, 0);
        return Arrays.copyOf(full, 32);
    }

    // ---- password hashing (Argon2i v1.3, one lane, 16-byte salt)

    public static int crypto_pwhash_alg_argon2i13() {
        return 1;
    }

    public static long crypto_pwhash_memlimit_min() {
        return 8192;
    }

    public static long crypto_pwhash_memlimit_moderate() {
        return 268435456L;
    }

    public static int crypto_pwhash(byte[] out, int outlen, byte[] passwd, int passwdlen, byte[] salt,
                                    long opslimit, long memlimit, int alg) {
        // Only Argon2i v1.3 (alg 1) passes this check. libsodium's crypto_pwhash also runs
        // Argon2id. libsodium also returns -1 when outlen, opslimit, memlimit or the password
        // length exceed its maxima, and this stub checks none of those upper bounds.
        if (alg != crypto_pwhash_alg_argon2i13() || outlen < 16 || opslimit < 3
                || memlimit < crypto_pwhash_memlimit_min() || salt == null || salt.length < 16) return -1;
        Argon2Parameters params = new Argon2Parameters.Builder(Argon2Parameters.ARGON2_i)
                .withVersion(Argon2Parameters.ARGON2_VERSION_13)
                .withIterations((int) opslimit)
                .withMemoryAsKB((int) (memlimit / 1024))
                .withParallelism(1)
                .withSalt(Arrays.copyOf(salt, 16))
                .build();
        Argon2BytesGenerator gen = new Argon2BytesGenerator();
        gen.init(params);
        gen.generateBytes(Arrays.copyOf(passwd, passwdlen), out, 0, outlen);
        return 0;
    }

    // ---- stream ciphers (8-byte nonces, 64-byte blocks)

    public static int crypto_stream_salsa20_xor(byte[] c, byte[] m, int mlen, byte[] n, byte[] k) {
        return crypto_stream_salsa20_xor_ic(c, m, mlen, n, 0, k);
    }

    public static int crypto_stream_salsa20_xor_ic(byte[] c, byte[] m, int mlen, byte[] n, int ic, byte[] k) {
        Salsa20Engine s = new Salsa20Engine();
        s.init(true, new ParametersWithIV(new KeyParameter(k, 0, 32), n, 0, 8));
        s.seekTo((ic & 0xFFFFFFFFL) * 64);
        s.processBytes(m, 0, mlen, c, 0);
        return 0;
    }

    public static int crypto_stream_chacha20_xor_ic(byte[] c, byte[] m, int mlen, byte[] n, long ic, byte[] k) {
        ChaChaEngine s = chacha(n, k);
        s.seekTo(ic * 64);
        s.processBytes(m, 0, mlen, c, 0);
        return 0;
    }

    private static ChaChaEngine chacha(byte[] n, byte[] k) {
        ChaChaEngine s = new ChaChaEngine();
        s.init(true, new ParametersWithIV(new KeyParameter(k, 0, 32), n, 0, 8));
        return s;
    }

    // ---- ChaCha20-Poly1305, original construction (8-byte nonce, lengths as 64-bit words)

    public static int crypto_aead_chacha20poly1305_abytes() {
        return MACBYTES;
    }

    public static int crypto_aead_chacha20poly1305_encrypt(byte[] c, int[] clen, byte[] m, int mlen, byte[] ad, int adlen,
                                                           byte[] nsec, byte[] npub, byte[] k) {
        ChaChaEngine s = chacha(npub, k);
        byte[] polyKey = new byte[64];
        s.processBytes(new byte[64], 0, 64, polyKey, 0);
        s.processBytes(m, 0, mlen, c, 0);
        aeadTag(polyKey, ad, adlen, c, mlen, c, mlen);
        if (clen != null && clen.length > 0) clen[0] = mlen + MACBYTES;
        return 0;
    }

    public static int crypto_aead_chacha20poly1305_decrypt(byte[] m, int[] mlen, byte[] nsec, byte[] c, int clen, byte[] ad,
                                                           int adlen, byte[] npub, byte[] k) {
        // When this returns -1, either here for a short input or below on a tag mismatch, mlen[0]
        // keeps whatever it held. libsodium's crypto_aead_chacha20poly1305_decrypt sets the length
        // output to 0 whenever decryption fails.
        if (clen < MACBYTES) return -1;
        int len = clen - MACBYTES;
        ChaChaEngine s = chacha(npub, k);
        byte[] polyKey = new byte[64];
        s.processBytes(new byte[64], 0, 64, polyKey, 0);
        byte[] tag = new byte[MACBYTES];
        aeadTag(polyKey, ad, adlen, c, len, tag, 0);
        if (!MessageDigest.isEqual(tag, Arrays.copyOfRange(c, len, clen))) return -1;
        s.processBytes(c, 0, len, m, 0);
        if (mlen != null && mlen.length > 0) mlen[0] = len;
        return 0;
    }

    private static void aeadTag(byte[] polyKey, byte[] ad, int adlen, byte[] c, int clen, byte[] out, int outOff) {
        Poly1305 mac = new Poly1305();
        mac.init(new KeyParameter(polyKey, 0, 32));
        mac.update(ad, 0, adlen);
        mac.update(Pack.longToLittleEndian(adlen), 0, 8);
        mac.update(c, 0, clen);
        mac.update(Pack.longToLittleEndian(clen), 0, 8);
        mac.doFinal(out, outOff);
    }

    // ---- XSalsa20-Poly1305 secret box

    public static int crypto_secretbox_noncebytes() {
        return 24;
    }

    public static int crypto_secretbox_macbytes() {
        return MACBYTES;
    }

    public static int crypto_secretbox_easy(byte[] c, byte[] m, int mlen, byte[] n, byte[] k) {
        System.arraycopy(seal(k, n, m, 0, mlen), 0, c, 0, mlen + MACBYTES);
        return 0;
    }

    public static int crypto_secretbox_open_easy(byte[] m, byte[] c, int clen, byte[] n, byte[] k) {
        if (clen < MACBYTES) return -1;
        byte[] p = open(k, n, c, 0, clen);
        if (p == null) return -1;
        System.arraycopy(p, 0, m, 0, p.length);
        return 0;
    }

    /** Returns the 16-byte tag followed by the ciphertext of m[off, off + len). */
    private static byte[] seal(byte[] k, byte[] n, byte[] m, int off, int len) {
        XSalsa20Engine s = new XSalsa20Engine();
        s.init(true, new ParametersWithIV(new KeyParameter(k, 0, 32), n, 0, 24));
        byte[] polyKey = new byte[32];
        s.processBytes(new byte[32], 0, 32, polyKey, 0);
        byte[] out = new byte[MACBYTES + len];
        s.processBytes(m, off, len, out, MACBYTES);
        Poly1305 mac = new Poly1305();
        mac.init(new KeyParameter(polyKey));
        mac.update(out, MACBYTES, len);
        mac.doFinal(out, 0);
        return out;
    }

    /** Opens tag || ciphertext at c[off, off + len); null when the tag does not verify. */
    private static byte[] open(byte[] k, byte[] n, byte[] c, int off, int len) {
        XSalsa20Engine s = new XSalsa20Engine();
        s.init(false, new ParametersWithIV(new KeyParameter(k, 0, 32), n, 0, 24));
        byte[] polyKey = new byte[32];
        s.processBytes(new byte[32], 0, 32, polyKey, 0);
        Poly1305 mac = new Poly1305();
        mac.init(new KeyParameter(polyKey));
        mac.update(c, off + MACBYTES, len - MACBYTES);
        byte[] tag = new byte[MACBYTES];
        mac.doFinal(tag, 0);
        if (!MessageDigest.isEqual(tag, Arrays.copyOfRange(c, off, off + MACBYTES))) return null;
        byte[] m = new byte[len - MACBYTES];
        s.processBytes(c, off + MACBYTES, m.length, m, 0);
        return m;
    }

    // ---- Curve25519 boxes

    public static int crypto_box_curve25519xsalsa20poly1305_keypair(byte[] pk, byte[] sk) {
        randombytes(sk, 32);
        X25519.scalarMultBase(sk, 0, pk, 0);
        return 0;
    }

    public static int crypto_box_curve25519xsalsa20poly1305_seed_keypair(byte[] pk, byte[] sk, byte[] seed) {
        byte[] h = new byte[64];
        crypto_hash_sha512(h, seed, 32);
        System.arraycopy(h, 0, sk, 0, 32);
        X25519.scalarMultBase(sk, 0, pk, 0);
        return 0;
    }

    /** Shared key of a box: HSalsa20 over the X25519 shared secret; null for a degenerate point. */
    private static byte[] beforenm(byte[] pk, byte[] sk) {
        byte[] s = new byte[32];
        X25519.scalarMult(sk, 0, pk, 0, s, 0);
        if (Arrays.areAllZeroes(s, 0, 32)) return null;
        int[] in = new int[16];
        in[0] = 0x61707865;
        in[5] = 0x3320646e;
        in[10] = 0x79622d32;
        in[15] = 0x6b206574;
        for (int i = 0; i < 4; i++) {
            in[1 + i] = Pack.littleEndianToInt(s, 4 * i);
            in[11 + i] = Pack.littleEndianToInt(s, 16 + 4 * i);
        }
        int[] x = new int[16];
        Salsa20Engine.salsaCore(20, in, x);
        int[] words = {0, 5, 10, 15, 6, 7, 8, 9};
        byte[] k = new byte[32];
        for (int i = 0; i < 8; i++) Pack.intToLittleEndian(x[words[i]] - in[words[i]], k, 4 * i);
        return k;
    }

    /** NaCl form: m starts with 32 zero bytes, c gets 16 zero bytes, the tag, then the ciphertext. */
    public static int crypto_box_curve25519xsalsa20poly1305(byte[] c, byte[] m, int mlen, byte[] n, byte[] pk, byte[] sk) {
        byte[] k = beforenm(pk, sk);
        if (k == null || mlen < 32) return -1;
        byte[] sealed = seal(k, n, m, 32, mlen - 32);
        java.util.Arrays.fill(c, 0, 16, (byte) 0);
        System.arraycopy(sealed, 0, c, 16, sealed.length);
        return 0;
    }

    /** NaCl form: c starts with 16 zero bytes, m gets 32 zero bytes then the plaintext. */
    public static int crypto_box_curve25519xsalsa20poly1305_open(byte[] m, byte[] c, int clen, byte[] n, byte[] pk, byte[] sk) {
        byte[] k = beforenm(pk, sk);
        if (k == null || clen < 32) return -1;
        byte[] p = open(k, n, c, 16, clen - 16);
        if (p == null) return -1;
        java.util.Arrays.fill(m, 0, 32, (byte) 0);
        System.arraycopy(p, 0, m, 32, p.length);
        return 0;
    }

    /** Sealed box: ephemeral public key || tag || ciphertext, nonce = BLAKE2b-24(epk || pk). */
    public static int crypto_box_seal(byte[] c, byte[] m, int mlen, byte[] pk) {
        byte[] epk = new byte[32];
        byte[] esk = new byte[32];
        crypto_box_curve25519xsalsa20poly1305_keypair(epk, esk);
        byte[] k = beforenm(pk, esk);
        if (k == null) return -1;
        byte[] sealed = seal(k, sealNonce(epk, pk), m, 0, mlen);
        System.arraycopy(epk, 0, c, 0, 32);
        System.arraycopy(sealed, 0, c, 32, sealed.length);
        return 0;
    }

    public static int crypto_box_seal_open(byte[] m, byte[] c, int clen, byte[] pk, byte[] sk) {
        if (clen < 32 + MACBYTES) return -1;
        byte[] epk = Arrays.copyOf(c, 32);
        byte[] k = beforenm(epk, sk);
        if (k == null) return -1;
        byte[] p = open(k, sealNonce(epk, pk), c, 32, clen - 32);
        if (p == null) return -1;
        System.arraycopy(p, 0, m, 0, p.length);
        return 0;
    }

    private static byte[] sealNonce(byte[] epk, byte[] pk) {
        byte[] n = new byte[24];
        byte[] in = Arrays.concatenate(epk, Arrays.copyOf(pk, 32));
        crypto_generichash_blake2b(n, 24, in, in.length, null, 0);
        return n;
    }

    // ---- Ed25519

    public static int crypto_sign_ed25519_seed_keypair(byte[] pk, byte[] sk, byte[] seed) {
        Ed25519.generatePublicKey(seed, 0, pk, 0);
        System.arraycopy(seed, 0, sk, 0, 32);
        System.arraycopy(pk, 0, sk, 32, 32);
        return 0;
    }

    /** Combined form: sm = signature (64) || message. */
    public static int crypto_sign_ed25519(byte[] sm, int[] smlen, byte[] m, int mlen, byte[] sk) {
        byte[] msg = Arrays.copyOf(m, mlen);
        Ed25519.sign(sk, 0, msg, 0, mlen, sm, 0);
        System.arraycopy(msg, 0, sm, 64, mlen);
        if (smlen != null && smlen.length > 0) smlen[0] = 64 + mlen;
        return 0;
    }

    public static int crypto_sign_verify_detached(byte[] sig, byte[] m, int mlen, byte[] pk) {
        if (sig == null || sig.length < 64 || pk == null || pk.length != 32 || m == null || mlen < 0 || mlen > m.length) return -1;
        try {
            return Ed25519.verify(sig, 0, pk, 0, m, 0, mlen) ? 0 : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int crypto_sign_ed25519_sk_to_curve25519(byte[] curveSk, byte[] edSk) {
        byte[] h = new byte[64];
        crypto_hash_sha512(h, edSk, 32);
        h[0] &= (byte) 248;
        h[31] &= 127;
        h[31] |= 64;
        System.arraycopy(h, 0, curveSk, 0, 32);
        return 0;
    }
}
