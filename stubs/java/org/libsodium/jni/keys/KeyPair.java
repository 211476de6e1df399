/*
 * Stand-in for libsodium-jni's org.libsodium.jni.keys.KeyPair: a Curve25519 box key pair derived
 * from a 32-byte seed.
 */
package org.libsodium.jni.keys;

import org.libsodium.jni.NaCl;
import org.libsodium.jni.SodiumJNI;
import org.libsodium.jni.crypto.Util;

public class KeyPair {

    private final byte[] publicKey = new byte[32];
    private final byte[] secretKey = new byte[32];

    public KeyPair(byte[] seed) {
        Util.checkLength(seed, 32);
        NaCl.sodium();
        Util.isValid(SodiumJNI.crypto_box_curve25519xsalsa20poly1305_seed_keypair(publicKey, secretKey, seed),
                "Failed to generate a key pair");
    }

    public PublicKey getPublicKey() {
        return new PublicKey(publicKey);
    }

    public PrivateKey getPrivateKey() {
        return new PrivateKey(secretKey);
    }
}
