/*
 * Obfuscated name under which our code calls libsodium-jni's keys.KeyPair (stand-in in
 * org.libsodium.jni): a() = getPrivateKey, b() = getPublicKey.
 */
package w.c.a.e;

import org.libsodium.jni.keys.KeyPair;

public class a extends KeyPair {

    public a(byte[] seed) {
        super(seed);
    }

    public b a() {
        return new b(getPrivateKey().toBytes());
    }

    public c b() {
        return new c(getPublicKey().toBytes());
    }
}
