/*
 * Stand-in for libsodium-jni's org.libsodium.jni.keys.VerifyKey: an Ed25519 public (verify) key (32 bytes).
 */
package org.libsodium.jni.keys;

import org.libsodium.jni.crypto.Util;

public class VerifyKey {

    private final byte[] key;

    public VerifyKey(byte[] key) {
        this.key = Util.checkLength(key, 32);
    }

    public byte[] toBytes() {
        return key;
    }
}
