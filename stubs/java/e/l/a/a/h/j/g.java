// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h.j;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

/** DatabaseStatement; e = bindLong, b = bindString. */
public interface g extends DatabaseStatement {
    default void e(int index, long value) {
        bindLong(index, value);
    }

    default void b(int index, String value) {
        bindString(index, value);
    }
}
