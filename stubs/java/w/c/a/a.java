/*
 * Obfuscated name under which our code calls libsodium-jni's NaCl (stand-in in org.libsodium.jni).
 */
package w.c.a;

import org.libsodium.jni.NaCl;
import org.libsodium.jni.SodiumJNI;

public class a extends NaCl {

    public static SodiumJNI a() {
        return sodium();
    }
}
