// Obfuscated name of a DBFlow 4 stand-in class (see com.raizlabs.android.dbflow), kept for the first-commit callers.
package e.l.a.a.f.g;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.migration.UpdateTableMigration;

/** UpdateTableMigration; c = onPreMigrate, d = set. */
public class d<T> extends UpdateTableMigration<T> {
    public d(Class<T> table) {
        super(table);
    }

    public void c() {
    }

    @Override
    public void onPreMigrate() {
        c();
    }

    public d<T> d(SQLOperator... conditions) {
        set(conditions);
        return this;
    }
}
