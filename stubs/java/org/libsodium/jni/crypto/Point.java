/*
 * Stand-in for libsodium-jni's org.libsodium.jni.crypto.Point (a Curve25519 point). Our code only
 * constructs it; key pairs take their public key from SodiumJNI directly.
 */
package org.libsodium.jni.crypto;

public class Point {
}
