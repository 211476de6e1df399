// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f;

/** SQLOperator. */
public interface SQLOperator extends s_2 {
}
