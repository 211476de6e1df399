/*
 * Obfuscated name under which our code calls libsodium-jni's keys.VerifyKey (stand-in in
 * org.libsodium.jni); field a_4 = toBytes().
 */
package w.c.a.e;

import org.libsodium.jni.keys.VerifyKey;

public class d extends VerifyKey {

    public final byte[] a_4;

    public d(byte[] key) {
        super(key);
        a_4 = toBytes();
    }
}
