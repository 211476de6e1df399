// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.b;

import com.raizlabs.android.dbflow.config.DatabaseConfig;

/** DatabaseConfig; b = the database class. */
public class b extends DatabaseConfig {
    public final Class<?> b;

    public b(a builder) {
        super(builder.databaseName(builder.e).openHelper(builder.a == null ? null
                : (definition, listener) -> builder.a.a((c) definition, (e.l.a.a.h.j.f) listener)));
        this.b = getDatabaseClass();
    }

    /** DatabaseConfig.Builder; e = database name, a = open helper creator. */
    public static class a extends DatabaseConfig.Builder {
        public String e;
        public Creator a;

        public a(Class<?> databaseClass) {
            super(databaseClass);
        }

        /** DatabaseConfig.OpenHelperCreator */
        public interface Creator {
            com.raizlabs.android.dbflow.structure.database.OpenHelper a(c definition, e.l.a.a.h.j.f listener);
        }
    }
}
