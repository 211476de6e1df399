/*
 * Obfuscated name under which our code calls libsodium-jni's crypto.Point (stand-in in org.libsodium.jni).
 */
package w.c.a.c;

import org.libsodium.jni.crypto.Point;

public class a extends Point {
}
