// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.h.j;

import com.raizlabs.android.dbflow.structure.database.BaseDatabaseStatement;

/** BaseDatabaseStatement; k = bindStringOrNull, i = bindBlobOrNull, j = bindNumberOrNull. */
public abstract class d extends BaseDatabaseStatement implements g {
    public void k(int index, String value) {
        bindStringOrNull(index, value);
    }

    public void i(int index, byte[] value) {
        bindBlobOrNull(index, value);
    }

    public void j(int index, Number value) {
        bindNumberOrNull(index, value);
    }
}
