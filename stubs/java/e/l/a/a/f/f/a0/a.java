// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.f.a0;

/** IProperty. */
public interface a extends com.raizlabs.android.dbflow.sql.language.property.IProperty {
}
