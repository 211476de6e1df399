/*
 * Obfuscated name under which our code calls libsodium-jni's keys.PublicKey (stand-in in
 * org.libsodium.jni); field a_4 = toBytes().
 */
package w.c.a.e;

import org.libsodium.jni.keys.PublicKey;

public class c extends PublicKey {

    public final byte[] a_4;

    public c(byte[] key) {
        super(key);
        a_4 = toBytes();
    }
}
