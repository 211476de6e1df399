// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h.j;

import com.raizlabs.android.dbflow.structure.database.OpenHelper;

/** OpenHelper; d = isDatabaseIntegrityOk, a = backupDB. */
public interface e extends OpenHelper {
    default boolean d() {
        return isDatabaseIntegrityOk();
    }

    default void a() {
        backupDB();
    }
}
