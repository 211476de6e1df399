// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.g;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** BaseMigration; a = migrate, b = onPostMigrate. */
public abstract class b extends BaseMigration {
    public abstract void a(e.l.a.a.h.j.h_2 database);

    public void b() {
    }

    @Override
    public void migrate(DatabaseWrapper database) {
        a((e.l.a.a.h.j.h_2) database);
    }

    @Override
    public void onPostMigrate() {
        b();
    }
}
