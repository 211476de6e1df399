/*
 * Stand-in for libsodium-jni's org.libsodium.jni.keys.PrivateKey: a Curve25519 secret key (32 bytes).
 */
package org.libsodium.jni.keys;

import org.libsodium.jni.crypto.Util;

public class PrivateKey {

    private final byte[] key;

    public PrivateKey(byte[] key) {
        this.key = Util.checkLength(key, 32);
    }

    public byte[] toBytes() {
        return key;
    }
}
