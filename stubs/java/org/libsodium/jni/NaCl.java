/*
 * Stand-in for libsodium-jni's org.libsodium.jni.NaCl: the entry point that makes the library ready
 * before use (see SodiumJNI, which hands on to Bouncy Castle).
 */
package org.libsodium.jni;

public class NaCl {

    private static final SodiumJNI SODIUM = new SodiumJNI();

    static {
        SodiumJNI.sodium_init();
    }

    public static SodiumJNI sodium() {
        return SODIUM;
    }
}
