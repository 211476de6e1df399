// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h.j;

/** DatabaseWrapper. */
public interface DatabaseWrapper extends h_2 {
}
