// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f;

import com.raizlabs.android.dbflow.sql.SQLiteType;

/** SQLiteType. */
public final class d {
    public static final SQLiteType INTEGER = SQLiteType.INTEGER;
    public static final SQLiteType REAL = SQLiteType.REAL;
    public static final SQLiteType TEXT = SQLiteType.TEXT;
    public static final SQLiteType BLOB = SQLiteType.BLOB;

    private d() {
    }
}
