/*
 * Stand-in for libsodium-jni's org.libsodium.jni.crypto.Point: a Curve25519 point, by default the
 * base point, multiplied by scalars through SodiumJNI.
 */
package org.libsodium.jni.crypto;

import org.libsodium.jni.SodiumJNI;

public class Point {

    private final byte[] point;

    public Point() {
        point = new byte[32];
        point[0] = 9;
    }

    public Point(byte[] point) {
        this.point = Util.checkLength(point, 32);
    }

    public Point mult(byte[] n) {
        byte[] q = new byte[32];
        Util.isValid(SodiumJNI.crypto_scalarmult_curve25519(q, Util.checkLength(n, 32), point), "Invalid point");
        return new Point(q);
    }

    public byte[] toBytes() {
        return point;
    }
}
