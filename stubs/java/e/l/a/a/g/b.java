// Obfuscated name of the dbflow-sqlcipher stand-in (see com.raizlabs.android.dbflow.sqlcipher), kept
// for the first-commit callers. Nothing is encrypted here (Android's SQLite opens the database).
package e.l.a.a.g;

import com.raizlabs.android.dbflow.sqlcipher.SQLCipherOpenHelper;

/** SQLCipherOpenHelper; b = getCipherSecret. */
public abstract class b extends SQLCipherOpenHelper {
    public b(e.l.a.a.b.c databaseDefinition, e.l.a.a.h.j.f listener) {
        super(databaseDefinition, listener);
    }

    public abstract String b();

    @Override
    protected String getCipherSecret() {
        return b();
    }
}
