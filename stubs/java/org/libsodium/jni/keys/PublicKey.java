/*
 * Stand-in for libsodium-jni's org.libsodium.jni.keys.PublicKey: a Curve25519 public key (32 bytes).
 */
package org.libsodium.jni.keys;

import org.libsodium.jni.crypto.Util;

public class PublicKey {

    private final byte[] key;

    public PublicKey(byte[] key) {
        this.key = Util.checkLength(key, 32);
    }

    public byte[] toBytes() {
        return key;
    }
}
