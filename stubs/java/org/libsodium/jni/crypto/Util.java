/*
 * Stand-in for libsodium-jni's org.libsodium.jni.crypto.Util: argument checks and padding helpers
 * around the libsodium calls.
 */
package org.libsodium.jni.crypto;

public class Util {

    /** Throws unless data holds exactly size bytes. */
    public static byte[] checkLength(byte[] data, int size) {
        if (data == null || data.length != size) {
            throw new RuntimeException("Invalid size: " + (data == null ? "null" : String.valueOf(data.length)));
        }
        return data;
    }

    /** Throws with message unless status is libsodium's 0. */
    public static boolean isValid(int status, String message) {
        if (status != 0) {
            throw new RuntimeException(message);
        }
        return true;
    }

    /** Returns n zero bytes followed by message. */
    public static byte[] prependZeros(int n, byte[] message) {
        byte[] result = new byte[n + message.length];
        System.arraycopy(message, 0, result, n, message.length);
        return result;
    }
}
