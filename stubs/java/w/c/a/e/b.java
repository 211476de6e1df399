/*
 * Obfuscated name under which our code calls libsodium-jni's keys.PrivateKey (stand-in in
 * org.libsodium.jni); field a_4 = toBytes().
 */
package w.c.a.e;

import org.libsodium.jni.keys.PrivateKey;

public class b extends PrivateKey {

    public final byte[] a_4;

    public b(byte[] key) {
        super(key);
        a_4 = toBytes();
    }
}
